/*
 * Wraps the chat backend's HTTP endpoints as blocking calls that send JSON or multipart bodies and
 * turn the JSON replies into the app's model objects. Most calls go through request, which builds
 * the URL, applies the shared headers from configure, writes an optional JSON body and hands the
 * connection to parseJsonResponse. The upload and download methods open their own connections but
 * still use configure and, for error replies, parseJsonResponse. Each reply is checked for
 * redirects, empty bodies, non-JSON text and error status before the parse helpers map its fields,
 * with opt* defaults filling absent keys. No state is kept between calls, the token is passed in
 * every time, and each call blocks until the server answers or a timeout fires.
 */
package de.norrono.schattennetzchat.data

import de.norrono.schattennetzchat.BuildConfig
import de.norrono.schattennetzchat.model.AuthResult
import de.norrono.schattennetzchat.model.AuthUser
import de.norrono.schattennetzchat.model.ChatIdentity
import de.norrono.schattennetzchat.model.ChatMe
import de.norrono.schattennetzchat.model.ChatMessage
import de.norrono.schattennetzchat.model.ChatSettings
import de.norrono.schattennetzchat.model.Conversation
import de.norrono.schattennetzchat.model.MessageReaction
import de.norrono.schattennetzchat.model.MessageRequest
import de.norrono.schattennetzchat.model.MessageStatusUpdate
import de.norrono.schattennetzchat.model.MessageSync
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

/**
 * Holds only constants and functions, so any call can run on any thread without shared mutable
 * state.
 */
object ChatApi {
    /**
     * Ends with a slash, so the multipart and download methods append file names to it directly.
     */
    private const val BASE_URL = "https://chat-backend.example/api/chat/"
    /**
     * Used only by register; every other endpoint lives under BASE_URL.
     */
    private const val DISCOVERY_URL = "https://chat-backend.example/api/mobile/"

    /**
     * Connect timeout is 10 seconds and read timeout 30 seconds. Redirects are not followed, so
     * parseJsonResponse sees the 3xx code and can report it. A null or blank token adds no auth
     * headers; otherwise the token goes out in three headers.
     */
    private fun configure(connection: HttpURLConnection, token: String? = null) {
        connection.connectTimeout = 10_000
        connection.readTimeout = 30_000
        connection.instanceFollowRedirects = false
        connection.useCaches = false
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Cache-Control", "no-cache")
        connection.setRequestProperty("X-Requested-With", "SCHATTENNETZ-Chat")
        connection.setRequestProperty("User-Agent", "SCHATTENNETZ-Chat/" + BuildConfig.VERSION_NAME)
        if (!token.isNullOrBlank()) {
            connection.setRequestProperty("Authorization", "Bearer " + token)
            connection.setRequestProperty("X-Authorization", "Bearer " + token)
            connection.setRequestProperty("X-Auth-Token", token)
        }
    }

    /**
     * The path may carry a query string, for example "messages.php?conversation_id=5&after_id=0".
     * Without a body the request goes out as it is; with a body, output is enabled and the JSON
     * content type is set before anything is written.
     */
    private fun request(baseUrl: String, path: String, method: String = "GET", body: JSONObject? = null, token: String? = null): JSONObject {
        val endpointBase = baseUrl.trim().removeSurrounding("\"").trimEnd(*charArrayOf())
        val endpointPath = path.trim().trimStart(*charArrayOf())
        val endpoint = endpointBase + "/" + endpointPath
        val connection = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = method
            configure(this, token)
            if (body != null) {
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
            }
        }
        // The try also covers writing the body, so the connection is disconnected even when
        // writing or parsing throws.
        return try {
            if (body != null) {
                // Closing the writer through use completes the request body before
                // parseJsonResponse reads the response code.
                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body.toString()) }
            }
            connection.parseJsonResponse()
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Reading responseCode sends the request if it has not been sent yet. The checks run in a
     * fixed order: redirect, empty body, unparseable body, then error status, so each failure gets
     * its own message.
     */
    private fun HttpURLConnection.parseJsonResponse(): JSONObject {
        val code = responseCode
        val location = getHeaderField("Location").orEmpty()
        // Because configure turns redirects off, a 3xx reply would otherwise reach the JSON parser
        // as an empty or HTML body; the Location target is appended when present.
        if (code in 300..399) {
            throw IllegalStateException(
                "Die Chat-API wurde umgeleitet (HTTP $code). Prüfe den Pfad /api/chat/." +
                    if (location.isNotBlank()) " Ziel: $location" else ""
            )
        }
        // Non-2xx replies are read from errorStream, so a JSON error body from the server can
        // still be parsed; a missing stream becomes an empty string and ends at the blank check.
        val stream = if (code in 200..299) inputStream else errorStream
        val raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty().removePrefix("").trim()
        if (raw.isBlank()) throw IllegalStateException("Der Server hat leer geantwortet (HTTP $code).")

        // When no JSON can be recovered, a 404 gets its own message naming the last path segment,
        // which excludes the query string. For example, profile.php?action=image gives
        // "profile.php". Other codes get a generic message with the first 220 characters of the
        // reply.
        val json = parseJsonObject(raw)
            ?: throw run {
                val preview = raw.replace(Regex(""), " ").take(220)
                // This throw leaves run at once, so the generic exception built below is only
                // thrown for codes other than 404.
                if (code == 404) {
                    throw IllegalStateException(
                        "Die Serverdatei ${url.path.substringAfterLast('/')} wurde nicht gefunden (HTTP 404). " +
                            "Bitte den vollständigen Ordner webspace-update/api/chat hochladen."
                    )
                }
                IllegalStateException(
                    "Der Server hat keine gültige JSON-Antwort geliefert (HTTP $code)." +
                        if (preview.startsWith("<!DOCTYPE", ignoreCase = true) || preview.startsWith("<html", ignoreCase = true)) {
                            " Statt JSON kam HTML. Lade den vollständigen Chat-Serverordner hoch und prüfe PHP/config.php."
                        } else {
                            ""
                        } + " Antwort: $preview"
                )
            }
        // A valid JSON reply with a non-2xx code still fails here. The server's error text becomes
        // the message, falling back to the HTTP code when that text is blank.
        if (code !in 200..299 || !json.optBoolean("", true)) {
            throw IllegalStateException(json.optString("error").ifBlank { "Serverfehler HTTP $code" })
        }
        return json
    }

    /**
     * First tries the whole text; if that fails, it parses the span from the first opening brace
     * to the last closing brace. For example, "Notice: x\n{\"token\":\"a\"}" yields the object.
     * Returns null when both attempts fail.
     */
    private fun parseJsonObject(raw: String): JSONObject? {
        // runCatching is inline, so this return leaves parseJsonObject with the parsed object
        // instead of only ending the lambda.
        runCatching { return JSONObject(raw) }
        val start = raw.indexOf('{')
        val end = raw.lastIndexOf('}')
        // Requires a closing brace after the opening one; otherwise there is no span to try.
        if (start >= 0 && end > start) {
            val slice = raw.substring(start, end + 1)
            runCatching { return JSONObject(slice) }
        }
        return null
    }

    /**
     * token and user are read with get*, so a reply missing either throws instead of producing a
     * half-filled AuthResult.
     */
    fun login(login: String, password: String): AuthResult =
        request(BASE_URL, "login.php", "POST", JSONObject().put("login", login).put("password", password)).let {
            AuthResult(it.getString("token"), parseUser(it.getJSONObject("user")))
        }

    /**
     * Registers through the discovery endpoint, logs out any token that call returned and ignores
     * logout failures, then signs in with the email and password. The returned AuthResult
     * therefore always comes from login on BASE_URL.
     */
    fun register(username: String, email: String, password: String, passwordConfirmation: String): AuthResult {
        val bootstrapToken = request(DISCOVERY_URL, "register.php", "POST", JSONObject().put("username", username).put("email", email).put("password", password).put("password_confirmation", passwordConfirmation)).optString("token")
        if (bootstrapToken.isNotBlank()) runCatching { request(DISCOVERY_URL, "logout.php", "POST", JSONObject(), bootstrapToken) }
        return login(email, password)
    }

    fun logout(token: String) { request(BASE_URL, "logout.php", "POST", JSONObject(), token) }

    /**
     * An absent settings object falls back to the same defaults as a present one with missing
     * keys: every share flag true and presence "full". blocked_count defaults to 0.
     */
    fun me(token: String): ChatMe = request(BASE_URL, "", token = token).let {
        val settings = it.optJSONObject("settings") ?: JSONObject()
        ChatMe(parseUser(it.getJSONObject("user")), parseIdentity(it.getJSONObject("profile")), ChatSettings(settings.optBoolean("share_delivery_receipts", true), settings.optBoolean("share_read_receipts", true), settings.optBoolean("share_status_emoji", true), settings.optBoolean("share_profile_image", true), settings.optString("presence_visibility", "full")), it.optInt("blocked_count", 0))
    }

    /**
     * Throws when the contacts array is missing; an empty array gives an empty list.
     */
    fun contacts(token: String): List<ChatIdentity> = request(BASE_URL, "contacts.php", token = token).getJSONArray("contacts").map(::parseIdentity)

    /**
     * Looks up the other participant's profile through the conversation id rather than a subject
     * id.
     */
    fun contactProfile(token: String, conversationId: Long): ChatIdentity = request(BASE_URL, "profile.php?conversation_id=" + conversationId, token = token).getJSONObject("profile").let(::parseIdentity)

    fun conversations(token: String): List<Conversation> = request(BASE_URL, "conversations.php", token = token).getJSONArray("conversations").map(::parseConversation)

    /**
     * Shares start.php with startWithContact; only the body differs, here a chat code instead of
     * subject type and id.
     */
    fun startByCode(token: String, code: String): Conversation = request(BASE_URL, "start.php", "POST", JSONObject().put("chat_code", code), token).getJSONObject("conversation").let(::parseConversation)

    fun startWithContact(token: String, contact: ChatIdentity): Conversation = request(
        BASE_URL,
        "start.php",
        "POST",
        JSONObject().put("subject_type", contact.subjectType).put("subject_id", contact.subjectId),
        token
    ).getJSONObject("conversation").let(::parseConversation)

    /**
     * afterId 0 asks for the full history; passing the last known id fetches only newer data.
     * Missing arrays become empty lists, and deleted_ids is read as plain numbers, not objects, so
     * it needs its own index loop. Defaults are accepted status, sending allowed, no disappearing
     * timer and no other identity.
     */
    fun messages(token: String, conversationId: Long, afterId: Long = 0): MessageSync = request(BASE_URL, "messages.php?conversation_id=$conversationId&after_id=$afterId", token = token).let {
        MessageSync(
            messages = it.optJSONArray("messages").orEmpty().map(::parseMessage),
            statusUpdates = it.optJSONArray("status_updates").orEmpty().map { item -> MessageStatusUpdate(item.getLong(""), item.optString("status", "sent")) },
            deletedIds = (it.optJSONArray("deleted_ids") ?: JSONArray()).let { ids -> (0 until ids.length()).map { index -> ids.getLong(index) } },
            disappearingSeconds = it.optInt("disappearing_seconds", 0),
            requestStatus = it.optString("request_status", "accepted"),
            canSend = it.optBoolean("can_send", true),
            other = it.optJSONObject("other")?.let(::parseIdentity)
        )
    }

    /**
     * reply_to_id is put into the body only when a reply target is given.
     */
    fun sendMessage(token: String, conversationId: Long, body: String, replyToId: Long? = null): ChatMessage = request(
        BASE_URL,
        "",
        "POST",
        JSONObject().put("conversation_id", conversationId).put("body", body).apply { if (replyToId != null) put("reply_to_id", replyToId) },
        token
    ).getJSONObject("message").let(::parseMessage)

    /**
     * Shares message_action.php with deleteMessage; the action field decides which operation the
     * server runs, and the updated message is returned.
     */
    fun editMessage(token: String, messageId: Long, body: String): ChatMessage = request(
        BASE_URL,
        "message_action.php",
        "POST",
        JSONObject().put("action", "edit").put("message_id", messageId).put("body", body),
        token
    ).getJSONObject("message").let(::parseMessage)

    /**
     * Returns the message object from the reply, so the caller gets the server's state after
     * deletion.
     */
    fun deleteMessage(token: String, messageId: Long): ChatMessage = request(
        BASE_URL,
        "message_action.php",
        "POST",
        JSONObject().put("action", "delete").put("message_id", messageId),
        token
    ).getJSONObject("message").let(::parseMessage)

    /**
     * Toggles rather than adds, so calling it twice with the same emoji is expected to undo the
     * first call; the message returned carries the current reactions.
     */
    fun toggleReaction(token: String, messageId: Long, emoji: String): ChatMessage = request(
        BASE_URL,
        "react.php",
        "POST",
        JSONObject().put("message_id", messageId).put("", emoji),
        token
    ).getJSONObject("message").let(::parseMessage)

    /**
     * Returns disappearing_seconds as read back from the reply, not the argument, and throws if
     * the key is missing.
     */
    fun setDisappearing(token: String, conversationId: Long, seconds: Int): Int = request(
        BASE_URL,
        "disappearing.php",
        "POST",
        JSONObject().put("conversation_id", conversationId).put("seconds", seconds),
        token
    ).getInt("disappearing_seconds")

    /**
     * Each entry needs an id, a conversation id and a from object; status defaults to "pending".
     */
    fun requests(token: String): List<MessageRequest> = request(BASE_URL, "requests.php", token = token)
        .getJSONArray("requests")
        .map {
            MessageRequest(
                id = it.getLong(""),
                conversationId = it.getLong("conversation_id"),
                from = parseIdentity(it.getJSONObject("from")),
                createdAt = it.optString("created_at"),
                status = it.optString("status", "pending")
            )
        }

    /**
     * Returns null when the reply carries no conversation object.
     */
    fun requestAction(token: String, requestId: Long, action: String): Conversation? = request(
        BASE_URL,
        "request_action.php",
        "POST",
        JSONObject().put("request_id", requestId).put("action", action),
        token
    ).optJSONObject("conversation")?.let(::parseConversation)

    /**
     * Builds the multipart body by hand: the text fields come first, then the audio part, then the
     * closing boundary. The boundary is derived from the current time in milliseconds. Encrypted
     * audio is labelled application/octet-stream and plain audio audio/mp4, and the reply must
     * contain the stored message.
     */
    fun sendVoiceMessage(token: String, conversationId: Long, bytes: ByteArray, durationMs: Long, encrypted: Boolean, replyToId: Long? = null): ChatMessage {
        val boundary = "----SCHATTENNETZ" + System.currentTimeMillis()
        val connection = (URL(BASE_URL + "send_voice.php").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            configure(this, token)
            doOutput = true
            setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary)
        }
        return try {
            // Closing the stream through use finishes the body before parseJsonResponse reads the
            // response.
            connection.outputStream.use { stream ->
                fun field(name: String, value: String) {
                    stream.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
                    stream.write("Content-Disposition: form-data; name=\"$name\"\r\n\r\n".toByteArray(Charsets.UTF_8))
                    stream.write(value.toByteArray(Charsets.UTF_8))
                    stream.write("\r\n".toByteArray(Charsets.UTF_8))
                }
                field("conversation_id", conversationId.toString())
                field("duration_ms", durationMs.toString())
                field("encrypted", if (encrypted) "1" else "0")
                if (replyToId != null) field("reply_to_id", replyToId.toString())
                stream.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
                stream.write(("Content-Disposition: form-data; name=\"voice\"; filename=\"voice.${if (encrypted) "" else ""}\"\r\n").toByteArray(Charsets.UTF_8))
                stream.write(("Content-Type: ${if (encrypted) "application/octet-stream" else "audio/mp4"}\r\n\r\n").toByteArray(Charsets.UTF_8))
                stream.write(bytes)
                // The leading CRLF ends the audio bytes, and the two trailing dashes mark the last
                // part.
                stream.write("\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8))
            }
            connection.parseJsonResponse().getJSONObject("message").let(::parseMessage)
        } finally { connection.disconnect() }
    }

    /**
     * The reply body is returned as raw bytes and never parsed on success. On a non-2xx code,
     * parseJsonResponse throws the server's error text; if it returns without throwing, error()
     * still aborts the download.
     */
    fun downloadVoice(token: String, messageId: Long): ByteArray {
        val connection = (URL(BASE_URL + "voice_download.php?message_id=" + messageId).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            configure(this, token)
            // Also accepts JSON so that error replies can carry a readable message.
            setRequestProperty("Accept", "application/octet-stream,audio/mp4,application/json")
        }
        try {
            if (connection.responseCode !in 200..299) { connection.parseJsonResponse(); error("Download fehlgeschlagen") }
            return connection.inputStream.use { it.readBytes() }
        } finally { connection.disconnect() }
    }

    /**
     * Returns the profile as stored by the server, which is then parsed like any other identity.
     */
    fun updateProfile(token: String, shortText: String, longText: String, statusEmoji: String): ChatIdentity = request(BASE_URL, "profile_update.php", "POST", JSONObject().put("short_text", shortText).put("long_text", longText).put("", statusEmoji), token).getJSONObject("profile").let(::parseIdentity)

    /**
     * The boundary is derived from System.nanoTime. image/png in any letter case gives a png file
     * name and unlisted types give jpg, while mimeType itself is sent unchanged as the part's
     * content type.
     */
    fun uploadProfileImage(token: String, bytes: ByteArray, mimeType: String, shareWithContacts: Boolean): ChatIdentity {
        val boundary = "----SchattennetzProfile" + System.nanoTime()
        val extension = when (mimeType.lowercase(Locale.ROOT)) { "image/png" -> "png"; "" -> ""; else -> "jpg" }
        val connection = (URL(BASE_URL + "profile.php?action=image_upload").openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            configure(this, token)
            doOutput = true
            setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary)
        }
        try {
            connection.outputStream.use { output ->
                fun field(name: String, value: String) {
                    output.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
                    output.write("Content-Disposition: form-data; name=\"$name\"\r\n\r\n".toByteArray(Charsets.UTF_8))
                    output.write(value.toByteArray(Charsets.UTF_8))
                    output.write("\r\n".toByteArray(Charsets.UTF_8))
                }
                field("share_profile_image", if (shareWithContacts) "1" else "0")
                output.write("--$boundary\r\n".toByteArray(Charsets.UTF_8))
                output.write(("Content-Disposition: form-data; name=\"profile_image\"; filename=\"profile.$extension\"\r\n").toByteArray(Charsets.UTF_8))
                output.write(("Content-Type: $mimeType\r\n\r\n").toByteArray(Charsets.UTF_8))
                output.write(bytes)
                output.write("\r\n--$boundary--\r\n".toByteArray(Charsets.UTF_8))
            }
            // The upload must be complete before this reads the reply, which use ensures by
            // closing the stream first.
            return connection.parseJsonResponse().getJSONObject("profile").let(::parseIdentity)
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Posts an empty JSON object so the request still carries a JSON body.
     */
    fun deleteProfileImage(token: String): ChatIdentity =
        request(BASE_URL, "profile.php?action=image_delete", "POST", JSONObject(), token)
            .getJSONObject("profile")
            .let(::parseIdentity)

    /**
     * Returns null when the server reports 404, meaning there is no image to fetch. Other non-2xx
     * codes go through parseJsonResponse, which throws the server's message, and null is returned
     * only if no error is raised. On success the image bytes are returned unparsed.
     */
    fun downloadProfileImage(token: String, subjectId: Int, version: Long = 0): ByteArray? {
        val suffix = if (version > 0) "" + version else ""
        val connection = (URL(BASE_URL + "profile.php?action=image&subject_id=" + subjectId + suffix).openConnection() as HttpURLConnection).apply {
            requestMethod = "GET"
            configure(this, token)
            setRequestProperty("Accept", "image/jpeg,image/png,image/webp,application/json")
        }
        try {
            if (connection.responseCode == 404) return null
            if (connection.responseCode !in 200..299) { connection.parseJsonResponse(); return null }
            return connection.inputStream.use { it.readBytes() }
        } finally {
            connection.disconnect()
        }
    }

    /**
     * The reply content is ignored; only its error status matters, through request. platform is
     * always sent as "android".
     */
    fun heartbeat(token: String, installationId: String, appVersion: String, appVersionCode: Int) {
        request(BASE_URL, "heartbeat.php", "POST", JSONObject().put("install_id", installationId).put("app_version", appVersion).put("app_version_code", appVersionCode).put("platform", "android"), token)
    }

    /**
     * Sends all five settings at once and returns the settings echoed by the server, using the
     * same defaults as me.
     */
    fun updateSettings(token: String, settings: ChatSettings): ChatSettings = request(BASE_URL, "settings.php", "POST", JSONObject().put("share_delivery_receipts", settings.shareDeliveryReceipts).put("share_read_receipts", settings.shareReadReceipts).put("share_status_emoji", settings.shareStatusEmoji).put("share_profile_image", settings.shareProfileImage).put("presence_visibility", settings.presenceVisibility), token).getJSONObject("settings").let {
        ChatSettings(it.optBoolean("share_delivery_receipts", true), it.optBoolean("share_read_receipts", true), it.optBoolean("share_status_emoji", true), it.optBoolean("share_profile_image", true), it.optString("presence_visibility", "full"))
    }

    /**
     * The confirm field must accompany the call; the reply's new chat_code is returned and throws
     * if absent.
     */
    fun rotateKey(token: String): String = request(BASE_URL, "rotate_key.php", "POST", JSONObject().put("confirm", "ROTATE"), token).getString("chat_code")

    fun blockedUsers(token: String): List<ChatIdentity> = request(BASE_URL, "blocked.php", token = token).getJSONArray("blocked").map(::parseIdentity)

    /**
     * Shares block.php with unblockUser; only the action value differs.
     */
    fun blockUser(token: String, identity: ChatIdentity) { request(BASE_URL, "block.php", "POST", JSONObject().put("action", "block").put("subject_type", identity.subjectType).put("subject_id", identity.subjectId), token) }

    fun unblockUser(token: String, identity: ChatIdentity) { request(BASE_URL, "block.php", "POST", JSONObject().put("action", "unblock").put("subject_type", identity.subjectType).put("subject_id", identity.subjectId), token) }

    /**
     * username is required, email is optional, and role defaults to "user".
     */
    private fun parseUser(value: JSONObject) = AuthUser(value.getInt(""), value.getString("username"), value.optString("email"), value.optString("role", "user"))

    /**
     * subject_type, subject_id and username are required; everything else has a default.
     * Timestamps equal to the text "null" are treated as absent. initial falls back to the first
     * letter of the username in upper case, for example "mara" gives "M". A conversation id of 0
     * or less becomes null, and presenceText falls back to Online or Offline from the online flag.
     */
    private fun parseIdentity(value: JSONObject) = ChatIdentity(
        subjectType = value.getString("subject_type"),
        subjectId = value.getInt("subject_id"),
        username = value.getString("username"),
        email = value.optString("email"),
        role = value.optString("role", "user"),
        chatCode = value.optString("chat_code"),
        online = value.optBoolean("online", false),
        lastSeenAt = value.optString("last_seen_at").takeIf { it.isNotBlank() && it != "null" },
        initial = value.optString("initial").ifBlank { value.optString("username").take(1).uppercase(Locale.ROOT) },
        conversationId = value.optLong("conversation_id", 0).takeIf { it > 0 },
        appStatus = value.optString("app_status", "unknown"),
        presenceText = value.optString("presence_text").ifBlank { if (value.optBoolean("online", false)) "Online" else "Offline" },
        appLastPingAt = value.optString("last_app_ping_at").takeIf { it.isNotBlank() && it != "null" },
        appVersion = value.optString("app_version"),
        appPlatform = value.optString("app_platform"),
        shortText = value.optString("short_text"),
        longText = value.optString("long_text"),
        statusEmoji = value.optString(""),
        statusVisible = value.optBoolean("status_visible", true),
        presenceVisibility = value.optString("presence_visibility", "full"),
        profileImageVisible = value.optBoolean("profile_image_visible", true),
        hasProfileImage = value.optBoolean("has_profile_image", false),
        profileImageVersion = value.optLong("profile_image_version", 0)
    )

    /**
     * The other identity is required; the unread count defaults to 0, the request status to
     * "accepted" and sending to allowed.
     */
    private fun parseConversation(value: JSONObject) = Conversation(value.getLong(""), parseIdentity(value.getJSONObject("other")), value.optString("last_message"), value.optString("last_message_at"), value.optInt("unread_count", 0), value.optString("request_status", "accepted"), value.optBoolean("can_send", true))

    /**
     * A reply target of 0 or less becomes null. editedAt and expiresAt drop the text "null" but
     * createdAt is kept as sent. A blank preview or MIME type becomes null, and each reaction's
     * count defaults to 1.
     */
    private fun parseMessage(value: JSONObject) = ChatMessage(
        id = value.getLong(""),
        conversationId = value.getLong("conversation_id"),
        senderType = value.getString("sender_type"),
        senderId = value.getInt("sender_id"),
        body = value.optString("body"),
        createdAt = value.optString("created_at"),
        isMine = value.optBoolean("is_mine", false),
        status = value.optString("status", "sent"),
        replyToId = value.optLong("reply_to_id", 0).takeIf { it > 0 },
        replyPreview = value.optString("reply_preview").takeIf { it.isNotBlank() },
        editedAt = value.optString("edited_at").takeIf { it.isNotBlank() && it != "null" },
        deleted = value.optBoolean("deleted", false),
        expiresAt = value.optString("expires_at").takeIf { it.isNotBlank() && it != "null" },
        messageType = value.optString("message_type", "text"),
        attachmentMime = value.optString("attachment_mime").takeIf { it.isNotBlank() },
        attachmentSize = value.optLong("attachment_size", 0),
        attachmentEncrypted = value.optBoolean("attachment_encrypted", false),
        durationMs = value.optLong("duration_ms", 0),
        reactions = value.optJSONArray("reactions").orEmpty().map { reaction -> MessageReaction(reaction.getString(""), reaction.optInt("count", 1), reaction.optBoolean("mine", false)) }
    )

    // Fehlendes Array wird als leere Liste von Objekten behandelt.
    private fun JSONArray?.orEmpty(): List<JSONObject> = if (this == null) emptyList() else (0 until length()).map { getJSONObject(it) }

    // Wandelt jedes Objekt des Arrays mit dem übergebenen Parser um.
    private fun <T> JSONArray.map(transform: (JSONObject) -> T): List<T> = (0 until length()).map { transform(getJSONObject(it)) }
}
