package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity

/**
 * The texts arrive already trimmed and length-checked. Returns the profile as the server stored
 * it.
 */
internal suspend fun saveProfileRequest(
    activity: ProfileActivity,
    shortText: String,
    longText: String,
    statusEmoji: String,
): ChatIdentity = ChatApi.updateProfile(activity.session.token, shortText, longText, statusEmoji)
