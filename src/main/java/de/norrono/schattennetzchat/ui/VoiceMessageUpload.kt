/*
 * Uploads a recorded voice clip to the open conversation, as a reply when a reply target is set.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMessage

internal suspend fun ChatActivity.uploadVoiceMessage(
    bytes: ByteArray,
    durationMs: Long,
    encrypted: Boolean
): ChatMessage = ChatApi.sendVoiceMessage(
    session.token,
    conversationId,
    bytes,
    durationMs,
    encrypted,
    replyTo?.id
)
