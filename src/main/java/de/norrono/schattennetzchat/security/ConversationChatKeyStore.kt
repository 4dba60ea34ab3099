package de.norrono.schattennetzchat.security

import android.content.Context
import java.security.SecureRandom

/**
 * Holds each conversation's random 256-bit chat key on this phone, encrypted under the Android
 * Keystore. It is kept apart from the decryption passwords, in its own file.
 */
class ConversationChatKeyStore(context: Context) {
    private val secrets = KeystoreSecretPrefs(context, "schattennetz_chat_chat_keys")

    /**
     * Replaces any chat key stored for the conversation. The caller still owns chatKey and wipes
     * it.
     */
    fun save(conversationId: Long, chatKey: ByteArray) {
        secrets.put(entryName(conversationId), chatKey)
    }

    /**
     * Null when no chat key is stored or it can no longer be decrypted. The caller wipes the
     * returned array.
     */
    fun load(conversationId: Long): ByteArray? = secrets.get(entryName(conversationId))

    /**
     * Only checks that an entry exists; nothing is decrypted.
     */
    fun hasKey(conversationId: Long): Boolean = secrets.contains(entryName(conversationId))

    /**
     * Stores a fresh random key, replacing the old one, and returns it. The caller wipes the
     * returned array.
     */
    fun generateAndSave(conversationId: Long): ByteArray =
        ByteArray(CHAT_KEY_BYTES).also(random::nextBytes).also { save(conversationId, it) }

    private fun entryName(conversationId: Long) = "conversation_$conversationId"

    companion object {
        private const val CHAT_KEY_BYTES = 32
        private val random = SecureRandom()
    }
}
