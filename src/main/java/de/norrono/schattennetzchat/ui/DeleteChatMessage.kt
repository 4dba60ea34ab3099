/*
 * Deletes a message by its id through the chat API and returns the message that the call yields.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMessage

internal suspend fun deleteChatMessage(activity: ChatActivity, message: ChatMessage): ChatMessage {
    return ChatApi.deleteMessage(activity.session.token, message.id)
}
