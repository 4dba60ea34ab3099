/*
 * Summarizes one conversation; by default its request status is "accepted" and sending is allowed.
 */
package de.norrono.schattennetzchat.model

data class Conversation(
    val id: Long,
    val other: ChatIdentity,
    val lastMessage: String,
    val lastMessageAt: String,
    val unreadCount: Int,
    val requestStatus: String = "accepted",
    val canSend: Boolean = true,
)
