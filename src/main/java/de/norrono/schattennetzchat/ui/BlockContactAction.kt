/*
 * Asks the chat API to block the given identity, using the activity's session token.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity

internal suspend fun blockContactAction(activity: ChatActivity, identity: ChatIdentity) {
    ChatApi.blockUser(activity.session.token, identity)
}
