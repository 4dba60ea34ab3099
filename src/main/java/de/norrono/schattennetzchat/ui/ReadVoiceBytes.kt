/*
 * Reads a voice file and encrypts it for the conversation only when both password and chat key are
 * given; otherwise it returns the raw bytes.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.security.E2eeCrypto
import java.io.File

suspend fun readVoiceBytes(
    file: File,
    password: CharArray?,
    chatKey: ByteArray?,
    activity: ChatActivity,
): ByteArray {
    val bytes = file.readBytes()
    return if (password != null && chatKey != null) {
        // The caller's arrays are zeroed even if encryption throws, so they are unusable
        // afterwards.
        try {
            E2eeCrypto.encryptBytes(bytes, password, activity.conversationId, chatKey)
        } finally {
            // Wipe key material from memory once encryption is done
            password.fill('\u0000')
            chatKey.fill(0)
        }
    } else {
        bytes
    }
}
