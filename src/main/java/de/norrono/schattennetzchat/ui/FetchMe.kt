package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMe

/**
 * Runs on the caller's dispatcher; ProfileActivity wraps it in withContext(Dispatchers.IO).
 */
internal suspend fun fetchMe(activity: ProfileActivity): ChatMe = ChatApi.me(activity.session.token)
