/*
 * A conversation request from another identity; status starts as "pending" unless given.
 */
package de.norrono.schattennetzchat.model

data class MessageRequest(
    val id: Long,
    val conversationId: Long,
    val from: ChatIdentity,
    val createdAt: String,
    val status: String = "pending",
)
