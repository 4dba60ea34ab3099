/*
 * Carries only a message id and its new status, not the message.
 */
package de.norrono.schattennetzchat.model

data class MessageStatusUpdate(
    val id: Long,
    val status: String,
)
