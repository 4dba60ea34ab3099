/*
 * Requests the current conversation's messages from the chat API, passing the adapter's last id as
 * the sync point.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.MessageSync

internal suspend fun syncMessages(activity: ChatActivity): MessageSync {
    return ChatApi.messages(
        activity.session.token,
        activity.conversationId,
        activity.adapter.lastId(),
    )
}
