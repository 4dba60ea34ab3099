/*
 * Returns the activity's showMessageActions as a bound function value for use as a message
 * callback.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.model.ChatMessage

internal fun showMessageActionsRef(activity: ChatActivity): (ChatMessage) -> Unit {
    return activity::showMessageActions
}
