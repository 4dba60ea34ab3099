package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi

/**
 * Returns the new contact code. The old one is invalid as soon as this succeeds.
 */
internal suspend fun generateNewKey(activity: ProfileActivity): String = ChatApi.rotateKey(activity.session.token)
