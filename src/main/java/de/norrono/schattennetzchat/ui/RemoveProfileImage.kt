package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity

/**
 * Returns the updated profile, whose hasProfileImage is then false.
 */
internal suspend fun removeProfileImage(activity: ProfileActivity): ChatIdentity = ChatApi.deleteProfileImage(activity.session.token)
