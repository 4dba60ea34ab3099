/*
 * Loads the blocked identities for the activity's session token through ChatApi and returns them
 * unchanged.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity

internal suspend fun fetchBlocked(activity: ProfileActivity): List<ChatIdentity> = ChatApi.blockedUsers(activity.session.token)
