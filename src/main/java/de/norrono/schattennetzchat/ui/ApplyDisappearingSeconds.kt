/*
 * Sets a picked disappearing-message timer off the main thread, keeps the seconds the server
 * returns, refreshes the UI and sends failures to handleError.
 */
package de.norrono.schattennetzchat.ui

import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun applyDisappearingSeconds(
    activity: ChatActivity,
    labels: Array<String>,
    which: Int,
    values: IntArray,
) {
    try {
        val seconds = withContext(Dispatchers.IO) { setDisappearingSeconds(activity, values, which) }
        activity.disappearingSeconds = seconds
        activity.updateDisappearingUi()
        // Labels must line up with values by index.
        Toast.makeText(activity, "Timer: ${labels[which]}", Toast.LENGTH_SHORT).show()
    } catch (e: Exception) {
        activity.handleError(e)
    }
}
