/*
 * Deletes a message on the IO dispatcher, then hands the message the server returns to the
 * adapter; any exception goes to the activity's error handler instead.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.model.ChatMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("TooGenericExceptionCaught")
internal suspend fun confirmDeleteAction(activity: ChatActivity, message: ChatMessage) {
    try {
        val deleted = withContext(Dispatchers.IO) {
            deleteChatMessage(activity, message)
        }
        activity.adapter.update(deleted)
    } catch (error: Exception) {
        activity.handleError(error)
    }
}
