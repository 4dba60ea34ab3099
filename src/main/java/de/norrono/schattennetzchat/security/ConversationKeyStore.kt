package de.norrono.schattennetzchat.security

import android.content.Context
import java.nio.ByteBuffer
import java.nio.CharBuffer

/**
 * Holds each conversation's decryption password on this phone, encrypted under the Android
 * Keystore. The password goes through UTF-8 bytes without ever becoming a String, so every copy
 * can be wiped.
 */
class ConversationKeyStore(context: Context) {
    private val secrets = KeystoreSecretPrefs(context, "schattennetz_chat_e2ee_passwords")

    /**
     * Replaces any password stored for the conversation. The caller still owns password and wipes
     * it.
     */
    fun save(conversationId: Long, password: CharArray) {
        val encoded = Charsets.UTF_8.encode(CharBuffer.wrap(password))
        val bytes = ByteArray(encoded.remaining()).also { encoded.get(it) }
        try {
            secrets.put(entryName(conversationId), bytes)
        } finally {
            bytes.fill(0)
            if (encoded.hasArray()) encoded.array().fill(0)
        }
    }

    /**
     * Null when no password is stored or it can no longer be decrypted. The caller wipes the
     * returned array.
     */
    fun load(conversationId: Long): CharArray? {
        val bytes = secrets.get(entryName(conversationId)) ?: return null
        val decoded = Charsets.UTF_8.decode(ByteBuffer.wrap(bytes))
        try {
            return CharArray(decoded.remaining()).also { decoded.get(it) }
        } finally {
            bytes.fill(0)
            if (decoded.hasArray()) decoded.array().fill('\u0000')
        }
    }

    /**
     * Only checks that an entry exists; nothing is decrypted.
     */
    fun hasKey(conversationId: Long): Boolean = secrets.contains(entryName(conversationId))

    private fun entryName(conversationId: Long) = "conversation_$conversationId"
}
