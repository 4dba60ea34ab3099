/*
 * Fetches the session's own ChatMe record from the chat API.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMe

internal suspend fun fetchOwnMe(activity: ChatActivity): ChatMe = ChatApi.me(activity.session.token)
