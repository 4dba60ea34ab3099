package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity

/**
 * Like blocking, this sends the whole identity and returns nothing.
 */
internal suspend fun unblockUser(activity: ProfileActivity, identity: ChatIdentity) {
    ChatApi.unblockUser(activity.session.token, identity)
}
