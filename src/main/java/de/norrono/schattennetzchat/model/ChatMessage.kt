/*
 * Holds one conversation message, with optional reply, edit, expiry, attachment and reaction data.
 */
package de.norrono.schattennetzchat.model

/**
 * Defaults describe a plain text message: status sent, no attachment, zero size and duration, not
 * deleted, no reactions.
 */
data class ChatMessage(
    val id: Long,
    val conversationId: Long,
    val senderType: String,
    val senderId: Int,
    val body: String,
    val createdAt: String,
    val isMine: Boolean,
    val status: String = "sent",
    val replyToId: Long? = null,
    val replyPreview: String? = null,
    val editedAt: String? = null,
    val deleted: Boolean = false,
    val expiresAt: String? = null,
    val messageType: String = "text",
    val attachmentMime: String? = null,
    val attachmentSize: Long = 0,
    val attachmentEncrypted: Boolean = false,
    val durationMs: Long = 0,
    val reactions: List<MessageReaction> = emptyList(),
)
