/*
 * Groups an authenticated user with chat identity, settings and blocked count.
 */
package de.norrono.schattennetzchat.model

data class ChatMe(
    val user: AuthUser,
    val profile: ChatIdentity,
    val settings: ChatSettings = ChatSettings(),
    val blockedCount: Int = 0,
)
