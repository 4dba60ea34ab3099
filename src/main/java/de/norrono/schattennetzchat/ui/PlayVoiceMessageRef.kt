/*
 * Returns the activity's playVoiceMessage as a bound function value for use as a message callback.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.model.ChatMessage

internal fun playVoiceMessageRef(activity: ChatActivity): (ChatMessage) -> Unit {
    return activity::playVoiceMessage
}
