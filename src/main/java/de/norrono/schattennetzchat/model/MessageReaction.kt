/*
 * Tallies one emoji's reactions, with a flag for whether one is mine.
 */
package de.norrono.schattennetzchat.model

data class MessageReaction(
    val emoji: String,
    val count: Int,
    val mine: Boolean,
)
