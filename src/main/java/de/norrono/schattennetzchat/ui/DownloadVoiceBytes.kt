/*
 * Fetches the stored attachment bytes of a voice message by message id, using the session token.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMessage

internal suspend fun downloadVoiceBytes(activity: ChatActivity, message: ChatMessage): ByteArray {
    return ChatApi.downloadVoice(activity.session.token, message.id)
}
