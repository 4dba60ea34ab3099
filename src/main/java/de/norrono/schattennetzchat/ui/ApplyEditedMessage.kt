package de.norrono.schattennetzchat.ui

import androidx.appcompat.app.AlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import de.norrono.schattennetzchat.model.ChatMessage

internal suspend fun applyEditedMessage(
    activity: ChatActivity,
    plain: String,
    dialog: AlertDialog,
    message: ChatMessage,
) {
    try {
        // The request runs on IO, and the adapter and dialog are only touched after it returns.
        val updated = withContext(Dispatchers.IO) { editMessageRequest(activity, message, plain) }
        // Show the locally entered plain text instead of the transport body returned by the server
        activity.adapter.update(activity.decodeMessage(updated.copy(body = plain)))
        // The dialog stays open on failure so the edit can be retried.
        dialog.dismiss()
    } catch (e: Exception) {
        activity.handleError(e)
    }
}
