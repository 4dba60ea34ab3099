/*
 * Bundles one sync result: new messages, status changes and deletions, with the conversation's
 * send state and optional partner.
 */
package de.norrono.schattennetzchat.model

import kotlin.collections.emptyList

data class MessageSync(
    val messages: List<ChatMessage>,
    val statusUpdates: List<MessageStatusUpdate>,
    val deletedIds: List<Long> = emptyList(),
    val disappearingSeconds: Int = 0,
    val requestStatus: String = "accepted",
    val canSend: Boolean = true,
    val other: ChatIdentity? = null,
)
