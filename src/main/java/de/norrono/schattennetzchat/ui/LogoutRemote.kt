package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi

internal suspend fun logoutRemote(activity: ProfileActivity) {
    // Only ends the session on the server; the caller clears the local session either way.
    ChatApi.logout(activity.session.token)
}
