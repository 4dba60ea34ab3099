/*
 * Encrypts chat text into string envelopes and binary data into byte blobs with AES-256-GCM. The
 * key comes from PBKDF2 over the passphrase alone (V2), or from that result mixed with a 32-byte
 * chat key (V3). The public text and byte methods pick the version from whether a chat key is
 * given. Each call draws a fresh salt and IV and binds the conversation ID into the GCM associated
 * data, so decryption must be given the same conversation ID, passphrase and chat key. Text
 * envelopes carry a readable prefix, while byte blobs carry a four-byte header instead. The
 * fingerprint helpers reduce a passphrase or key to a short hex string.
 */
package de.norrono.schattennetzchat.security

import android.util.Base64
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

object E2eeCrypto {
    /**
     * V1 is only ever read: encrypt emits V2 or V3, and decrypt binds V1 envelopes to the bare
     * prefix rather than to a conversation.
     */
    private const val PREFIX_V1 = "SN-E2EE1:"
    private const val PREFIX_V2 = "SN-E2EE2:"
    private const val PREFIX_V3 = "SN-E2EE3:"
    private const val SALT_BYTES = 16
    private const val IV_BYTES = 12
    /**
     * Changing this count makes every existing envelope and file undecryptable, because the count
     * is not stored next to the salt.
     */
    private const val ITERATIONS = 210_000
    private const val KEY_BITS = 256
    /**
     * Both headers are four bytes long, and decryptBytes relies on this by slicing
     * FILE_MAGIC_V2.size bytes to test either one.
     */
    private val FILE_MAGIC_V2 = byteArrayOf(0x53, 0x4E, 0x45, 0x32)
    private val FILE_MAGIC_V3 = byteArrayOf(0x53, 0x4E, 0x45, 0x33)

    private val random = SecureRandom()

    /**
     * Only the prefix is checked here; a malformed body is reported later by decrypt.
     */
    fun isEncryptedEnvelope(value: String): Boolean = value.startsWith(PREFIX_V1) || value.startsWith(PREFIX_V2) || value.startsWith(PREFIX_V3)

    fun requiresChatKey(value: String): Boolean = value.startsWith(PREFIX_V3)

    fun encrypt(
        plainText: String,
        passphrase: CharArray,
        conversationId: Long,
        chatKey: ByteArray? = null,
    ): String {
        require(plainText.isNotEmpty()) { "Die Nachricht ist leer." }
        require(passphrase.size >= 8) { "Das Entschlüsselungspasswort muss mindestens 8 Zeichen haben." }
        require(conversationId > 0L) { "Ungültige Unterhaltung." }
        chatKey?.let { require(it.size == 32) { "Der Chat-Key muss genau 256 Bit lang sein." } }

        val salt = ByteArray(SALT_BYTES).also(random::nextBytes)
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)
        // With no chat key the result is a V2 envelope keyed by the passphrase alone; with a chat
        // key it is V3, whose key needs both.
        val prefix = if (chatKey == null) PREFIX_V2 else PREFIX_V3
        val key = if (chatKey == null) deriveLegacyKey(passphrase, salt) else deriveCombinedKey(passphrase, chatKey, salt)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        // The prefix plus conversation ID, e.g. "SN-E2EE2:42", is authenticated but not encrypted,
        // so an envelope copied into another conversation fails the GCM tag check on decrypt.
        cipher.updateAAD(("$prefix$conversationId").toByteArray(Charsets.UTF_8))
        val cipherText = cipher.doFinal(plainText.toByteArray(Charsets.UTF_8))

        // The result is the prefix, then Base64 salt, IV and ciphertext joined by colons. The
        // 16-byte salt encodes to 24 characters and the 12-byte IV to 16, and the ciphertext ends
        // with the 16-byte GCM tag.
        return buildString {
            append(prefix)
            append(listOf(salt, iv, cipherText).joinToString(":") { Base64.encodeToString(it, Base64.NO_WRAP) })
        }
    }

    fun decrypt(
        envelope: String,
        passphrase: CharArray,
        conversationId: Long,
        chatKey: ByteArray? = null,
    ): String {
        require(isEncryptedEnvelope(envelope)) { "Keine verschlüsselte Nachricht." }
        // V3 and V2 are tested first; the V1 fallback is sound because isEncryptedEnvelope has
        // already confirmed that one of the three prefixes is present.
        val prefix = when {
            envelope.startsWith(PREFIX_V3) -> PREFIX_V3
            envelope.startsWith(PREFIX_V2) -> PREFIX_V2
            else -> PREFIX_V1
        }
        // Fails early with a clear message instead of reaching the non-null assertion in the V3
        // key derivation below.
        require(prefix != PREFIX_V3 || (chatKey != null && chatKey.size == 32)) { "Chat-Key fehlt oder ist ungültig." }
        // Splitting on colons is unambiguous because standard Base64 output never contains one.
        val parts = envelope.removePrefix(prefix).split(':')
        require(parts.size == 3) { "Ungültiges Verschlüsselungsformat." }
        val salt = Base64.decode(parts[0], Base64.NO_WRAP)
        val iv = Base64.decode(parts[1], Base64.NO_WRAP)
        val cipherText = Base64.decode(parts[2], Base64.NO_WRAP)
        val key = if (prefix == PREFIX_V3) deriveCombinedKey(passphrase, chatKey!!, salt) else deriveLegacyKey(passphrase, salt)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        // Must mirror the associated data used when encrypting; any mismatch in prefix,
        // conversation ID, key or bytes makes doFinal throw instead of returning text.
        cipher.updateAAD(
            if (prefix == PREFIX_V1) PREFIX_V1.toByteArray(Charsets.UTF_8)
            else "$prefix$conversationId".toByteArray(Charsets.UTF_8),
        )
        return cipher.doFinal(cipherText).toString(Charsets.UTF_8)
    }

    fun encryptBytes(
        data: ByteArray,
        passphrase: CharArray,
        conversationId: Long,
        chatKey: ByteArray? = null,
    ): ByteArray {
        require(data.isNotEmpty()) { "Die Datei ist leer." }
        require(passphrase.size >= 8) { "Das Entschlüsselungspasswort muss mindestens 8 Zeichen haben." }
        chatKey?.let { require(it.size == 32) { "Der Chat-Key muss genau 256 Bit lang sein." } }
        val payload = encryptRaw(
            data = data,
            passphrase = passphrase,
            chatKey = chatKey,
            aad = if (chatKey == null) fileAadV2(conversationId) else fileAadV3(conversationId),
        )
        val magic = if (chatKey == null) FILE_MAGIC_V2 else FILE_MAGIC_V3
        // The layout is a 4-byte header, 16-byte salt, 12-byte IV, then the ciphertext with its
        // 16-byte tag, so a one-byte input yields 49 bytes.
        return ByteBuffer.allocate(magic.size + payload.size)
            .put(magic)
            .put(payload)
            .array()
    }

    fun decryptBytes(
        data: ByteArray,
        passphrase: CharArray,
        conversationId: Long,
        chatKey: ByteArray? = null,
    ): ByteArray {
        // Header, salt and IV take 32 bytes, so input of 32 bytes or fewer is rejected before
        // parsing.
        require(data.size > FILE_MAGIC_V2.size + SALT_BYTES + IV_BYTES)
        val header = data.copyOfRange(0, FILE_MAGIC_V2.size)
        val isV3 = header.contentEquals(FILE_MAGIC_V3)
        require(isV3 || header.contentEquals(FILE_MAGIC_V2)) { "Ungültige verschlüsselte Sprachnachricht." }
        require(!isV3 || (chatKey != null && chatKey.size == 32)) { "Chat-Key zum Abspielen fehlt." }
        val payload = data.copyOfRange(FILE_MAGIC_V2.size, data.size)
        // takeIf drops any chat key passed for a V2 file, so V2 data is always opened with the
        // passphrase-only key.
        return decryptRaw(
            data = payload,
            passphrase = passphrase,
            chatKey = chatKey.takeIf { isV3 },
            aad = if (isV3) fileAadV3(conversationId) else fileAadV2(conversationId),
        )
    }

    /**
     * Hashes the UTF-8 passphrase bytes, so the result equals fingerprint(ByteArray) called on
     * those same bytes.
     */
    fun fingerprint(passphrase: CharArray): String = fingerprint(String(passphrase).toByteArray(Charsets.UTF_8))

    /**
     * Keeps the first 12 of the 32 SHA-256 bytes as uppercase hex pairs separated by spaces,
     * giving a 35-character string.
     */
    fun fingerprint(key: ByteArray): String = MessageDigest.getInstance("SHA-256")
        .digest(key)
        .take(12)
        .joinToString(" ") { byte -> "%02X".format(byte) }

    fun combinedFingerprint(passphrase: CharArray, chatKey: ByteArray): String {
        require(chatKey.size == 32)
        val material = MessageDigest.getInstance("SHA-256").apply {
            update(String(passphrase).toByteArray(Charsets.UTF_8))
            // A zero byte separates the passphrase from the chat key in the hashed input.
            update(0)
            update(chatKey)
        }.digest()
        return material
            .take(12)
            .joinToString(" ") { byte -> "%02X".format(byte) }
    }

    private fun encryptRaw(
        data: ByteArray,
        passphrase: CharArray,
        chatKey: ByteArray?,
        aad: ByteArray,
    ): ByteArray {
        val salt = ByteArray(SALT_BYTES).also(random::nextBytes)
        val iv = ByteArray(IV_BYTES).also(random::nextBytes)
        val key = if (chatKey == null) deriveLegacyKey(passphrase, salt) else deriveCombinedKey(passphrase, chatKey, salt)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(128, iv))
        cipher.updateAAD(aad)
        // Plain concatenation with no length fields: decryptRaw finds each part only by the fixed
        // salt and IV sizes.
        return salt + iv + cipher.doFinal(data)
    }

    private fun decryptRaw(
        data: ByteArray,
        passphrase: CharArray,
        chatKey: ByteArray?,
        aad: ByteArray,
    ): ByteArray {
        require(data.size > SALT_BYTES + IV_BYTES)
        val salt = data.copyOfRange(0, SALT_BYTES)
        val iv = data.copyOfRange(SALT_BYTES, SALT_BYTES + IV_BYTES)
        val cipherText = data.copyOfRange(SALT_BYTES + IV_BYTES, data.size)
        val key = if (chatKey == null) deriveLegacyKey(passphrase, salt) else deriveCombinedKey(passphrase, chatKey, salt)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        cipher.updateAAD(aad)
        return cipher.doFinal(cipherText)
    }

    private fun fileAadV2(conversationId: Long): ByteArray = "SN-E2EE-FILE2:$conversationId".toByteArray(Charsets.UTF_8)

    private fun fileAadV3(conversationId: Long): ByteArray = "SN-E2EE-FILE3:$conversationId".toByteArray(Charsets.UTF_8)

    /**
     * PBEKeySpec keeps its own copy of the password, and clearPassword wipes that copy in the
     * finally block; the caller's array is left untouched.
     */
    private fun deriveLegacyKey(passphrase: CharArray, salt: ByteArray): SecretKeySpec {
        val spec = PBEKeySpec(passphrase, salt, ITERATIONS, KEY_BITS)
        return try {
            val encoded = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).encoded
            SecretKeySpec(encoded, "AES")
        } finally {
            spec.clearPassword()
        }
    }

    /**
     * Stretches the passphrase with PBKDF2 and the salt, then hashes that 32-byte result followed
     * by the chat key into a 32-byte AES key. Decryption therefore needs both inputs and the same
     * salt.
     */
    private fun deriveCombinedKey(passphrase: CharArray, chatKey: ByteArray, salt: ByteArray): SecretKeySpec {
        val passphraseKey = deriveLegacyKey(passphrase, salt).encoded
        try {
            val material = MessageDigest.getInstance("SHA-256").apply {
                update(passphraseKey)
                update(chatKey)
            }.digest()
            return SecretKeySpec(material, "AES")
        } finally {
            // Zeroes the intermediate passphrase key even if hashing throws.
            passphraseKey.fill(0)
        }
    }
}
