/*
 * Converts chat invites, shared E2E passwords and 32-byte per-chat keys into prefixed text strings
 * for QR codes, and parses them back. Each encoder builds a JSON object with a type tag,
 * serializes it as UTF-8, applies URL-safe unpadded Base64 and prepends a format prefix. Each
 * decoder checks that prefix, reverses the steps, checks the type tag and sizes, and returns null
 * rather than throwing. Password and key payloads also carry a fingerprint from E2eeCrypto, which
 * the decoder recomputes and compares.
 */
package de.norrono.schattennetzchat.security

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.util.Locale
import org.json.JSONObject

object QrInviteCodec {
    private const val INVITE_PREFIX = "SNCHATQR1:"
    private const val INVITE_TYPE = "schattennetz-chat-invite"
    private const val PASSWORD_PREFIX = "SNE2EEPW2:"
    private const val CHAT_KEY_PREFIX = "SNCHATKEY2:"

    data class Invite(
        val chatCode: String,
        val e2eePassword: CharArray?
    )

    data class PasswordPayload(
        val decryptionPassword: CharArray,
        val fingerprint: String
    )

    data class ChatKeyPayload(
        val chatKey: ByteArray,
        val fingerprint: String
    )

    fun encodeChatCode(chatCode: String): String =
        encodeInvite(chatCode, e2eePassword = null)

    fun encodeSecureInvite(chatCode: String, e2eePassword: CharArray): String {
        /**
         * A password shorter than 8 characters throws IllegalArgumentException here, which is the
         * same minimum that decode enforces.
         */
        require(e2eePassword.size >= 8) { "Das E2E-Passwort ist zu kurz." }
        return encodeInvite(chatCode, e2eePassword)
    }

    /**
     * Input such as "  sn-ab12 " becomes an invite with chat code "SN-AB12" and no password.
     */
    fun decode(rawValue: String): Invite? {
        val raw = rawValue.trim()
        if (!raw.startsWith(INVITE_PREFIX)) {
            // A bare chat code without the QR envelope is accepted as well.
            return if (raw.startsWith("SN-", ignoreCase = true)) {
                Invite(chatCode = raw.uppercase(Locale.ROOT), e2eePassword = null)
            } else {
                null
            }
        }
        // Bad Base64, malformed JSON, a missing chat_code and failed require checks all end in
        // null; the version field is not read.
        return runCatching {
            val json = decodeJson(raw.removePrefix(INVITE_PREFIX))
            require(json.optString("type") == INVITE_TYPE)
            val code = json.getString("chat_code").trim().uppercase(Locale.ROOT)
            require(code.isNotBlank())
            // A missing or empty e2ee_password gives a plain invite, but a present password under
            // 8 characters rejects the whole invite.
            val password = json.optString("e2ee_password").takeIf { it.isNotEmpty() }?.toCharArray()
            password?.let { require(it.size >= 8) }
            Invite(code, password)
        }.getOrNull()
    }

    fun encodePassword(password: CharArray): String {
        require(password.size >= 8)
        val json = JSONObject()
            .put("type", "schattennetz-e2ee-password")
            .put("version", 2)
            .put("decryption_password", String(password))
            .put("password_key", E2eeCrypto.fingerprint(password))
        return PASSWORD_PREFIX + encodeJson(json)
    }

    fun decodePassword(rawValue: String): PasswordPayload? {
        val raw = rawValue.trim()
        if (!raw.startsWith(PASSWORD_PREFIX)) return null
        return runCatching {
            val json = decodeJson(raw.removePrefix(PASSWORD_PREFIX))
            require(json.optString("type") == "schattennetz-e2ee-password")
            val password = json.getString("decryption_password").toCharArray()
            // The fingerprint is uppercased before the comparison below, so the match succeeds
            // only when E2eeCrypto.fingerprint returns that uppercase form.
            val fingerprint = json.getString("password_key").trim().uppercase(Locale.ROOT)
            // The password must produce the carried fingerprint, so a payload whose password and
            // fingerprint disagree yields null.
            require(password.size >= 8 && fingerprint == E2eeCrypto.fingerprint(password))
            PasswordPayload(password, fingerprint)
        }.getOrNull()
    }

    fun encodeChatKey(chatKey: ByteArray): String {
        // Only keys of exactly 32 bytes are accepted, and decodeChatKey enforces the same size.
        require(chatKey.size == 32)
        val fingerprint = E2eeCrypto.fingerprint(chatKey)
        val json = JSONObject()
            .put("type", "schattennetz-per-chat-key")
            .put("version", 2)
            .put("chat_key", Base64.encodeToString(chatKey, Base64.NO_WRAP))
            .put("chat_key_fingerprint", fingerprint)
        return CHAT_KEY_PREFIX + encodeJson(json)
    }

    fun decodeChatKey(rawValue: String): ChatKeyPayload? {
        val raw = rawValue.trim()
        if (!raw.startsWith(CHAT_KEY_PREFIX)) return null
        return runCatching {
            val json = decodeJson(raw.removePrefix(CHAT_KEY_PREFIX))
            require(json.optString("type") == "schattennetz-per-chat-key")
            // The standard alphabet here matches encodeChatKey, not the URL-safe alphabet that
            // decodeJson uses for the outer layer.
            val key = Base64.decode(json.getString("chat_key"), Base64.NO_WRAP)
            val fingerprint = json.getString("chat_key_fingerprint").trim().uppercase(Locale.ROOT)
            require(key.size == 32 && fingerprint == E2eeCrypto.fingerprint(key))
            ChatKeyPayload(key, fingerprint)
        }.getOrNull()
    }

    private fun encodeInvite(chatCode: String, e2eePassword: CharArray?): String {
        // Codes are trimmed and uppercased, so " sn-ab12" and "SN-AB12" produce identical invites;
        // a blank code throws.
        val normalizedCode = chatCode.trim().uppercase(Locale.ROOT)
        require(normalizedCode.isNotBlank()) { "Der Chat-Code fehlt." }
        val json = JSONObject()
            .put("type", INVITE_TYPE)
            .put("version", 1)
            .put("chat_code", normalizedCode)
        if (e2eePassword != null) {
            json.put("e2ee_password", String(e2eePassword))
        }
        return INVITE_PREFIX + encodeJson(json)
    }

    private fun encodeJson(json: JSONObject): String {
        val bytes = json.toString().toByteArray(StandardCharsets.UTF_8)
        // These flags leave out '+', '/', '=' and line breaks, and decodeJson must use the same
        // flags.
        return Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
    }

    private fun decodeJson(value: String): JSONObject {
        val bytes = Base64.decode(value, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        return JSONObject(String(bytes, StandardCharsets.UTF_8))
    }

}
