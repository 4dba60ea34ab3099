/*
 * Toggles the emoji at index which on a message and returns the updated message from the server.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMessage

internal suspend fun toggleReactionRequest(
    activity: ChatActivity,
    message: ChatMessage,
    emojis: Array<String>,
    which: Int,
): ChatMessage {
    // An out-of-range which throws before any request.
    val emoji = emojis[which]
    return ChatApi.toggleReaction(
        token = activity.session.token,
        messageId = message.id,
        emoji = emoji,
    )
}
