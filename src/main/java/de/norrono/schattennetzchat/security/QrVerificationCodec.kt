/*
 * Encodes a conversation id and a fingerprint into a prefixed string for contact-verification QR
 * codes and parses it back. It uses the same steps as the invite codec: JSON with a type and
 * version, UTF-8, then URL-safe unpadded Base64 behind a prefix. decode returns null on any
 * failure.
 */
package de.norrono.schattennetzchat.security

import android.util.Base64
import java.nio.charset.StandardCharsets
import org.json.JSONObject

object QrVerificationCodec {
    private const val PREFIX = "SNVERIFY1:"
    private const val TYPE = "schattennetz-contact-verification"

    data class Verification(val conversationId: Long, val fingerprint: String)

    fun encode(conversationId: Long, fingerprint: String): String {
        require(conversationId > 0)
        require(fingerprint.isNotBlank())
        val json = JSONObject()
            .put("type", TYPE)
            .put("version", 1)
            .put("conversation_id", conversationId)
            .put("fingerprint", fingerprint)
        val encoded = Base64.encodeToString(
            json.toString().toByteArray(StandardCharsets.UTF_8),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        return PREFIX + encoded
    }

    /**
     * decode does not require a positive id or a non-blank fingerprint; a missing version reads as
     * 0 and fails the check for 1.
     */
    fun decode(rawValue: String): Verification? = runCatching {
        val raw = rawValue.trim()
        require(raw.startsWith(PREFIX))
        val bytes = Base64.decode(
            raw.removePrefix(PREFIX),
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        val json = JSONObject(String(bytes, StandardCharsets.UTF_8))
        require(json.optString("type") == TYPE)
        require(json.optInt("version") == 1)
        Verification(
            conversationId = json.getLong("conversation_id"),
            fingerprint = json.getString("fingerprint")
        )
    }.getOrNull()
}
