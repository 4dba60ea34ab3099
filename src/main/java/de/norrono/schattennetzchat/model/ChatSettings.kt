/*
 * Sharing settings default to all true, with presence visibility set to full.
 */
package de.norrono.schattennetzchat.model

data class ChatSettings(
    val shareDeliveryReceipts: Boolean = true,
    val shareReadReceipts: Boolean = true,
    val shareStatusEmoji: Boolean = true,
    val shareProfileImage: Boolean = true,
    val presenceVisibility: String = "full",
)
