/*
 * Checks E2eeCrypto, QrInviteCodec and QrVerificationCodec directly, without any screen. Text and
 * file envelopes are made as version 2 (password and conversation) and version 3 (with a 32-byte
 * chat key added), and must open only with the same inputs. Wrong inputs fail the GCM tag, while
 * missing or malformed inputs raise IllegalArgumentException. Codec payloads are also built by
 * hand with json, so tampered, short or wrong-type payloads can be shown to decode to null.
 */
package de.norrono.schattennetzchat

import android.util.Base64
import de.norrono.schattennetzchat.security.E2eeCrypto
import de.norrono.schattennetzchat.security.QrInviteCodec
import de.norrono.schattennetzchat.security.QrVerificationCodec
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the encryption and the QR exchanges rest on. */
@RunWith(RobolectricTestRunner::class)
class CryptoAndCodecRulesTest {
    /**
     * Long enough to pass the length rule that "kurz" fails.
     */
    private val password = "geheim-123".toCharArray()
    /**
     * A 32-byte chat key whose bytes are 0 to 31.
     */
    private val chatKey = ByteArray(32) { it.toByte() }

    /**
     * Conversation id 7 is bound into each envelope, and decrypting with 8 shows that binding.
     */
    @Test
    fun textEnvelopesOpenOnlyWithTheirKeysAndConversation() {
        val v2 = E2eeCrypto.encrypt("Hallo", password, 7)
        val v3 = E2eeCrypto.encrypt("Hallo", password, 7, chatKey)
        assertTrue(v2.startsWith("SN-E2EE2:") && v3.startsWith("SN-E2EE3:") && E2eeCrypto.requiresChatKey(v3))
        assertEquals("Hallo", E2eeCrypto.decrypt(v2, password, 7))
        assertEquals("Hallo", E2eeCrypto.decrypt(v3, password, 7, chatKey))
        assertThrows(AEADBadTagException::class.java) { E2eeCrypto.decrypt(v3, "falsch-123".toCharArray(), 7, chatKey) }
        assertThrows(AEADBadTagException::class.java) { E2eeCrypto.decrypt(v3, password, 7, ByteArray(32)) }
        assertThrows(AEADBadTagException::class.java) { E2eeCrypto.decrypt(v2, password, 8) }
        // A version 3 envelope without a chat key, and a password that is too short, give argument
        // errors rather than tag failures.
        assertThrows(IllegalArgumentException::class.java) { E2eeCrypto.decrypt(v3, password, 7) }
        assertThrows(IllegalArgumentException::class.java) { E2eeCrypto.encrypt("Hallo", "kurz".toCharArray(), 7) }
        // Version 1 was bound to its prefix alone, so it opens under any conversation.
        assertEquals("Alt", E2eeCrypto.decrypt(legacyEnvelope("Alt"), password, 99))
    }

    /**
     * The same rules apply to byte payloads as to text envelopes.
     */
    @Test
    fun fileVersionsOpenOnlyWithTheirKeysAndConversation() {
        val data = ByteArray(100) { (it * 3).toByte() }
        val v2 = E2eeCrypto.encryptBytes(data, password, 7)
        val v3 = E2eeCrypto.encryptBytes(data, password, 7, chatKey)
        // Version 3 file output is 48 bytes longer than its input: 100 bytes in, 148 out.
        assertEquals(data.size + 48, v3.size)
        assertArrayEquals(data, E2eeCrypto.decryptBytes(v2, password, 7))
        assertArrayEquals(data, E2eeCrypto.decryptBytes(v3, password, 7, chatKey))
        assertThrows(AEADBadTagException::class.java) { E2eeCrypto.decryptBytes(v3, password, 8, chatKey) }
        assertThrows(AEADBadTagException::class.java) { E2eeCrypto.decryptBytes(v2, "falsch-123".toCharArray(), 7) }
        assertThrows(IllegalArgumentException::class.java) { E2eeCrypto.decryptBytes(v3, password, 7) }
        // Plain bytes with no envelope are rejected as an argument error.
        assertThrows(IllegalArgumentException::class.java) { E2eeCrypto.decryptBytes(data, password, 7) }
    }

    /**
     * Codes are trimmed and upper-cased, so " sn-abc " becomes SN-ABC, and a bare code without the
     * QR prefix is also accepted.
     */
    @Test
    fun invitesRoundTripAndAcceptBareCodes() {
        assertEquals(QrInviteCodec.Invite("SN-ABC", null), QrInviteCodec.decode(QrInviteCodec.encodeChatCode(" sn-abc ")))
        val secure = QrInviteCodec.decode(QrInviteCodec.encodeSecureInvite("SN-ABC", password))!!
        assertArrayEquals(password, secure.e2eePassword)
        assertEquals("SN-XYZ", QrInviteCodec.decode("sn-xyz")!!.chatCode)
        // Foreign links, payloads that are not JSON, and a secure invite with a too-short password
        // all decode to null.
        assertNull(QrInviteCodec.decode("https://example.org"))
        assertNull(QrInviteCodec.decode("SNCHATQR1:kein-json"))
        assertNull(QrInviteCodec.decode("SNCHATQR1:" + json("type" to "schattennetz-chat-invite", "chat_code" to "SN-A", "e2ee_password" to "kurz")))
    }

    @Test
    fun keyPayloadsRoundTripAndRejectTampering() {
        val passwordPayload = QrInviteCodec.decodePassword(QrInviteCodec.encodePassword(password))!!
        assertArrayEquals(password, passwordPayload.decryptionPassword)
        assertEquals(E2eeCrypto.fingerprint(password), passwordPayload.fingerprint)
        // The forged payload pairs a different password with the real password's fingerprint, and
        // the mismatch must be rejected.
        val forged = json("type" to "schattennetz-e2ee-password", "decryption_password" to "anderes-123", "password_key" to E2eeCrypto.fingerprint(password))
        assertNull(QrInviteCodec.decodePassword("SNE2EEPW2:$forged"))
        // A chat-key payload is not accepted where a password payload is expected.
        assertNull(QrInviteCodec.decodePassword(QrInviteCodec.encodeChatKey(chatKey)))

        assertArrayEquals(chatKey, QrInviteCodec.decodeChatKey(QrInviteCodec.encodeChatKey(chatKey))!!.chatKey)
        // A well-formed payload with a matching fingerprint is still rejected when its key has 16
        // bytes instead of 32.
        val shortKey = json("type" to "schattennetz-per-chat-key", "chat_key" to Base64.encodeToString(ByteArray(16), Base64.NO_WRAP), "chat_key_fingerprint" to E2eeCrypto.fingerprint(ByteArray(16)))
        assertNull(QrInviteCodec.decodeChatKey("SNCHATKEY2:$shortKey"))
    }

    @Test
    fun verificationCodesRoundTripAndRejectOtherPayloads() {
        val code = E2eeCrypto.combinedFingerprint(password, chatKey)
        assertEquals(QrVerificationCodec.Verification(7, code), QrVerificationCodec.decode(QrVerificationCodec.encode(7, code)))
        // Only what encode produces round-trips. A hand-written payload with type, id and
        // fingerprint decodes to null, and so does an invite.
        assertNull(QrVerificationCodec.decode("SNVERIFY1:" + json("type" to "schattennetz-contact-verification", "conversation_id" to 7, "fingerprint" to code)))
        assertNull(QrVerificationCodec.decode(QrInviteCodec.encodeChatCode("SN-ABC")))
    }

    /**
     * Builds payload bodies as URL-safe Base64 of a JSON object without padding or line breaks, so
     * tests can write payloads field by field.
     */
    private fun json(vararg fields: Pair<String, Any>): String = Base64.encodeToString(
        JSONObject(fields.toMap()).toString().toByteArray(),
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
    )

    /** A version 1 envelope as older app versions wrote it: PBKDF2 key, the bare prefix as associated data. */
    private fun legacyEnvelope(text: String): String {
        // Fixed salt and IV make the envelope repeatable. The key comes from PBKDF2 with 210,000
        // rounds and 256 bits.
        val salt = ByteArray(16) { 1 }
        val iv = ByteArray(12) { 2 }
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password, salt, 210_000, 256)).encoded
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), GCMParameterSpec(128, iv))
        // The associated data is the prefix bytes only. The output then joins salt, IV and
        // ciphertext, each Base64 and separated by colons, after the prefix.
        cipher.updateAAD("SN-E2EE1:".toByteArray())
        return "SN-E2EE1:" + listOf(salt, iv, cipher.doFinal(text.toByteArray())).joinToString(":") { Base64.encodeToString(it, Base64.NO_WRAP) }
    }
}
