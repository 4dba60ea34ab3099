/*
 * Describes one chat contact with presence, app status, status texts and profile-image settings.
 * Every field after conversationId has a default, so a caller can build one from the first ten
 * values alone.
 */
package de.norrono.schattennetzchat.model

/**
 * lastSeenAt, conversationId and appLastPingAt are the only nullable fields.
 */
data class ChatIdentity(
    val subjectType: String,
    val subjectId: Int,
    val username: String,
    val email: String,
    val role: String,
    val chatCode: String,
    val online: Boolean,
    val lastSeenAt: String?,
    val initial: String,
    val conversationId: Long?,
    val appStatus: String = "unknown",
    val presenceText: String = "App-Status unbekannt",
    val appLastPingAt: String? = null,
    val appVersion: String = "",
    val appPlatform: String = "",
    val shortText: String = "",
    val longText: String = "",
    val statusEmoji: String = "",
    val statusVisible: Boolean = true,
    val presenceVisibility: String = "full",
    val profileImageVisible: Boolean = true,
    val hasProfileImage: Boolean = false,
    val profileImageVersion: Long = 0
)
