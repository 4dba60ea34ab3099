/*
 * Toggles a reaction on the IO dispatcher, then decodes the returned message and swaps it into the
 * adapter; any failure goes to handleError.
 */
package de.norrono.schattennetzchat.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import de.norrono.schattennetzchat.model.ChatMessage

internal suspend fun applyReactionToggle(
    activity: ChatActivity,
    message: ChatMessage,
    emojis: Array<String>,
    which: Int,
) {
    try {
        val updated = withContext(Dispatchers.IO) {
            toggleReactionRequest(activity, message, emojis, which)
        }
        activity.adapter.update(activity.decodeMessage(updated))
    } catch (e: Exception) {
        activity.handleError(e)
    }
}
