/*
 * Test-time stand-in for the app's PHP chat server (`…/api/chat/` and `…/api/mobile/`).
 *
 * It is written from the client's side alone: it speaks the protocol exactly as
 * data/ChatApi.kt writes and reads it, including its empty-string keys and doubled slashes.
 * Everything lives in memory (users, sessions, chat codes, conversations, requests, messages,
 * voice files, profile images, settings, blocks) and does the real work; nothing is canned.
 * It listens on 127.0.0.1 only, on an ephemeral port, and is meant for tests, never for users.
 */
package de.norrono.schattennetzchat.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.concurrent.thread

/**
 * Start with [start] (returns the port), stop with [stop]; [reset] forgets all state while the
 * server keeps running. [clock] gives the current time in epoch milliseconds.
 */
class ChatServerStub(private val clock: () -> Long = System::currentTimeMillis) {

    private class HttpError(val status: Int, message: String) : Exception(message)

    private class Binary(val mime: String, val bytes: ByteArray)

    private class Part(val contentType: String, val bytes: ByteArray) {
        val text: String get() = String(bytes, Charsets.UTF_8)
    }

    private class Settings(
        var shareDeliveryReceipts: Boolean = true,
        var shareReadReceipts: Boolean = true,
        var shareStatusEmoji: Boolean = true,
        var shareProfileImage: Boolean = true,
        var presenceVisibility: String = "full",
    )

    private class User(val id: Int, val username: String, val email: String, val password: String) {
        val role = "user"
        var chatCode = ""
        var shortText = ""
        var longText = ""
        var statusEmoji = ""
        val settings = Settings()
        var image: Binary? = null
        var lastSeenAt: Long? = null
        var lastPingAt: Long? = null
        var appVersion = ""
        var appPlatform = ""
        val blocked = linkedSetOf<Int>()
    }

    /** One conversation per pair of users; [code] is the chat code of [codeOwnerId] it was started with. */
    private class Conversation(val id: Long, val userA: Int, val userB: Int, var starterId: Int, var code: String, var codeOwnerId: Int, val createdAt: Long) {
        var status = "pending" // pending, accepted, declined, blocked
        var disappearingSeconds = 0
        val messages = mutableListOf<Message>()
        fun has(userId: Int) = userId == userA || userId == userB
        fun other(userId: Int) = if (userId == userA) userB else userA
    }

    private class Request(val id: Long, val conversation: Conversation, val fromId: Int, val toId: Int, val createdAt: Long) {
        var status = "pending"
    }

    private class Message(val id: Long, val conversation: Conversation, val senderId: Int, var body: String, val createdAt: Long, val replyToId: Long?, val expiresAt: Long?) {
        var type = "text"
        var attachment: Binary? = null
        var attachmentSize = 0L
        var encrypted = false
        var durationMs = 0L
        var editedAt: Long? = null
        var deleted = false
        /** Bumped on every edit and reaction, so syncs can hand changed older messages out again. */
        var changeSeq = 0L
        var delivered = false
        var read = false
        /** The status the sender sees; it only moves as far as the reader's settings share. */
        var status = "sent"
        val reactions = linkedMapOf<String, LinkedHashSet<Int>>()
    }

    /** What one request brings: read completely before the state lock is taken. */
    private inner class Call(val method: String, val area: String, val endpoint: String, val query: Map<String, String>, val headers: com.sun.net.httpserver.Headers, val raw: ByteArray) {
        val contentType: String = headers.getFirst("Content-Type").orEmpty()
        val json: JSONObject by lazy {
            val text = String(raw, Charsets.UTF_8).trim()
            if (text.isEmpty()) JSONObject() else JSONObject(text)
        }
        val parts: Map<String, Part> by lazy { parseMultipart(contentType, raw) }
        val token: String? = (headers.getFirst("Authorization") ?: headers.getFirst("X-Authorization"))
            ?.trim()?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }?.substring(7)?.trim()?.ifBlank { null }
            ?: headers.getFirst("X-Auth-Token")?.trim()?.ifBlank { null }
        val user: User by lazy {
            val id = token?.let { sessions[it] } ?: throw HttpError(401, "Sitzung abgelaufen oder ungültig. Bitte erneut anmelden.")
            users.getValue(id).also { it.lastSeenAt = now() }
        }

        fun long(name: String): Long = (query[name]?.toLongOrNull() ?: json.optLong(name, 0)).takeIf { it > 0 }
            ?: throw HttpError(400, "Der Parameter $name fehlt.")
    }

    private val lock = Any()
    private val random = SecureRandom()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    private val users = linkedMapOf<Int, User>()
    private val sessions = hashMapOf<String, Int>()
    private val issuedCodes = hashSetOf<String>()
    private val conversations = linkedMapOf<Long, Conversation>()
    private val requests = linkedMapOf<Long, Request>()
    private val messages = hashMapOf<Long, Message>()
    private val syncCursors = hashMapOf<String, Long>()
    private var changeSeq = 0L
    private var nextUserId = 1
    private var nextConversationId = 1L
    private var nextRequestId = 1L
    private var nextMessageId = 1L

    val port: Int get() = server?.address?.port ?: error("ChatServerStub läuft nicht.")

    fun start(): Int {
        check(server == null) { "ChatServerStub läuft bereits." }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        val pool = Executors.newFixedThreadPool(4) { task -> Thread(task, "chat-server-stub").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        // The dispatcher thread takes the daemon flag of the thread that starts it, so the
        // stand-in never keeps a JVM alive.
        thread(isDaemon = true, name = "chat-server-stub-start") { http.start() }.join()
        server = http
        executor = pool
        return http.address.port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    fun reset() = synchronized(lock) {
        users.clear()
        sessions.clear()
        issuedCodes.clear()
        conversations.clear()
        requests.clear()
        messages.clear()
        syncCursors.clear()
        changeSeq = 0
        nextUserId = 1
        nextConversationId = 1
        nextRequestId = 1
        nextMessageId = 1
    }

    // ---- HTTP plumbing ------------------------------------------------------------------------

    private val routes: Map<String, (Call) -> Any> = mapOf(
        "mobile POST register.php" to ::register,
        "mobile POST logout.php" to ::logout,
        "chat POST login.php" to ::login,
        "chat POST logout.php" to ::logout,
        "chat GET " to ::me,
        "chat POST " to ::sendMessage,
        "chat GET contacts.php" to ::contacts,
        "chat GET conversations.php" to ::conversationList,
        "chat POST start.php" to ::start,
        "chat GET messages.php" to ::messageSync,
        "chat POST message_action.php" to ::messageAction,
        "chat POST react.php" to ::react,
        "chat POST disappearing.php" to ::disappearing,
        "chat GET requests.php" to ::requestList,
        "chat POST request_action.php" to ::requestAction,
        "chat POST send_voice.php" to ::sendVoice,
        "chat GET voice_download.php" to ::downloadVoice,
        "chat POST profile_update.php" to ::updateProfile,
        "chat GET profile.php" to ::profileGet,
        "chat POST profile.php" to ::profilePost,
        "chat POST heartbeat.php" to ::heartbeat,
        "chat POST settings.php" to ::settings,
        "chat POST rotate_key.php" to ::rotateKey,
        "chat GET blocked.php" to ::blockedList,
        "chat POST block.php" to ::block,
    )

    private fun handle(exchange: HttpExchange) {
        val reply: Any = try {
            val call = readCall(exchange)
            val route = routes["${call.area} ${call.method} ${call.endpoint}"]
                ?: throw if (routes.keys.any { it.startsWith(call.area + " ") && it.endsWith(" " + call.endpoint) }) {
                    HttpError(405, "Methode nicht erlaubt.")
                } else {
                    HttpError(404, "Unbekannter Endpunkt.")
                }
            synchronized(lock) {
                expireMessages()
                route(call)
            }
        } catch (error: HttpError) {
            error
        } catch (_: JSONException) {
            HttpError(400, "Ungültige Anfrage.")
        } catch (error: Exception) {
            HttpError(500, "Interner Serverfehler: ${error.message}")
        }
        val (status, mime, bytes) = when (reply) {
            is Binary -> Triple(200, reply.mime, reply.bytes)
            is HttpError -> Triple(reply.status, JSON_MIME, JSONObject().put("error", reply.message).toString().toByteArray())
            else -> Triple(200, JSON_MIME, reply.toString().toByteArray())
        }
        exchange.responseHeaders.add("Content-Type", mime)
        exchange.responseHeaders.add("Cache-Control", "no-store")
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun readCall(exchange: HttpExchange): Call {
        val path = exchange.requestURI.rawPath
        // The client joins base, "/" and path without trimming, so "/api/chat//login.php" and
        // "/api/chat//" (me, send) arrive next to single-slash multipart and download URLs.
        val (area, rest) = when {
            path.startsWith("/api/chat/") -> "chat" to path.removePrefix("/api/chat/")
            path.startsWith("/api/mobile/") -> "mobile" to path.removePrefix("/api/mobile/")
            else -> throw HttpError(404, "Unbekannter Endpunkt.")
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val raw = exchange.requestBody.readAllBytes()
        return Call(exchange.requestMethod.uppercase(Locale.ROOT), area, rest.trimStart('/'), query, exchange.requestHeaders, raw)
    }

    private fun parseMultipart(contentType: String, body: ByteArray): Map<String, Part> {
        val boundary = contentType.substringAfter("boundary=", "").substringBefore(';').trim().removeSurrounding("\"")
        if (!contentType.startsWith("multipart/form-data") || boundary.isEmpty()) throw HttpError(400, "Ungültige Anfrage.")
        val delimiter = "--$boundary".toByteArray()
        val separator = "\r\n--$boundary".toByteArray()
        val parts = linkedMapOf<String, Part>()
        var position = indexOf(body, delimiter, 0)
        while (position >= 0) {
            val start = position + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), start)
            val end = indexOf(body, separator, headerEnd + 4)
            if (headerEnd < 0 || end < 0) throw HttpError(400, "Ungültige Anfrage.")
            val headers = String(body, start, headerEnd - start, Charsets.UTF_8)
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1).orEmpty()
            val type = Regex("(?im)^Content-Type:\\s*(.+)$").find(headers)?.groupValues?.get(1)?.trim().orEmpty()
            parts[name] = Part(type, body.copyOfRange(headerEnd + 4, end))
            position = end + 2
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        if (from < 0) return -1
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    // ---- accounts -----------------------------------------------------------------------------

    private fun register(call: Call): JSONObject {
        val body = call.json
        val username = body.optString("username").trim()
        val email = body.optString("email").trim()
        val password = body.optString("password")
        when {
            !USERNAME.matches(username) -> throw HttpError(422, "Der Benutzername muss 3 bis 32 Zeichen lang sein (Buchstaben, Ziffern, Punkt, Binde- und Unterstrich).")
            !EMAIL.matches(email) -> throw HttpError(422, "Bitte eine gültige E-Mail-Adresse eingeben.")
            password.length < 8 -> throw HttpError(422, "Das Passwort muss mindestens 8 Zeichen lang sein.")
            password != body.optString("password_confirmation") -> throw HttpError(422, "Die Passwörter stimmen nicht überein.")
            users.values.any { it.username.equals(username, ignoreCase = true) } -> throw HttpError(409, "Dieser Benutzername ist bereits vergeben.")
            users.values.any { it.email.equals(email, ignoreCase = true) } -> throw HttpError(409, "Diese E-Mail-Adresse ist bereits registriert.")
        }
        val user = User(nextUserId++, username, email, password)
        user.chatCode = newChatCode()
        users[user.id] = user
        return JSONObject().put("token", newSession(user)).put("user", userJson(user))
    }

    private fun login(call: Call): JSONObject {
        val login = call.json.optString("login").trim()
        val password = call.json.optString("password")
        if (login.isEmpty() || password.isEmpty()) throw HttpError(422, "Bitte Benutzername oder E-Mail und Passwort eingeben.")
        val user = users.values.firstOrNull { it.username.equals(login, ignoreCase = true) || it.email.equals(login, ignoreCase = true) }
        if (user == null || user.password != password) {
            throw HttpError(401, "Benutzername/E-Mail oder Passwort ist falsch.")
        }
        return JSONObject().put("token", newSession(user)).put("user", userJson(user))
    }

    private fun logout(call: Call): JSONObject {
        call.user
        sessions.remove(call.token)
        return JSONObject().put("logged_out", true)
    }

    private fun me(call: Call): JSONObject {
        val me = call.user
        return JSONObject()
            .put("user", userJson(me))
            .put("profile", identity(me, me))
            .put("settings", settingsJson(me.settings))
            .put("blocked_count", me.blocked.size)
    }

    private fun settings(call: Call): JSONObject {
        val settings = call.user.settings
        val body = call.json
        val visibility = body.optString("presence_visibility", settings.presenceVisibility)
        if (visibility !in VISIBILITIES) throw HttpError(422, "Ungültige Sichtbarkeit des Online-Status.")
        settings.shareDeliveryReceipts = body.optBoolean("share_delivery_receipts", settings.shareDeliveryReceipts)
        settings.shareReadReceipts = body.optBoolean("share_read_receipts", settings.shareReadReceipts)
        settings.shareStatusEmoji = body.optBoolean("share_status_emoji", settings.shareStatusEmoji)
        settings.shareProfileImage = body.optBoolean("share_profile_image", settings.shareProfileImage)
        settings.presenceVisibility = visibility
        return JSONObject().put("settings", settingsJson(settings))
    }

    private fun heartbeat(call: Call): JSONObject {
        val me = call.user
        me.lastPingAt = now()
        me.appVersion = call.json.optString("app_version", me.appVersion)
        me.appPlatform = call.json.optString("platform", me.appPlatform)
        return JSONObject().put("app_status", "online")
    }

    private fun rotateKey(call: Call): JSONObject {
        val me = call.user
        if (call.json.optString("confirm") != "ROTATE") throw HttpError(422, "Bitte die Erneuerung des Kontakt-Codes bestätigen.")
        // Conversations bound to the old code turn stale: they leave the lists until the other
        // side starts again with the new code.
        me.chatCode = newChatCode()
        return JSONObject().put("chat_code", me.chatCode)
    }

    // ---- profiles -----------------------------------------------------------------------------

    private fun updateProfile(call: Call): JSONObject {
        val me = call.user
        val shortText = call.json.optString("short_text").trim()
        val longText = call.json.optString("long_text").trim()
        val statusEmoji = call.json.optString("").trim()
        when {
            shortText.length > 100 -> throw HttpError(422, "Der Kurztext darf höchstens 100 Zeichen lang sein.")
            longText.length > 500 -> throw HttpError(422, "Der Profiltext darf höchstens 500 Zeichen lang sein.")
            statusEmoji.length > 8 -> throw HttpError(422, "Der Status darf höchstens 8 Zeichen lang sein.")
        }
        me.shortText = shortText
        me.longText = longText
        me.statusEmoji = statusEmoji
        return JSONObject().put("profile", identity(me, me))
    }

    private fun profileGet(call: Call): Any {
        val me = call.user
        return when (call.query["action"].orEmpty()) {
            "image" -> {
                val subjectId = call.query["subject_id"]?.toIntOrNull() ?: throw HttpError(400, "Der Parameter subject_id fehlt.")
                val subject = users[subjectId]
                subject?.image?.takeIf { canSeeImage(me, subject) } ?: throw HttpError(404, "Kein Profilbild verfügbar.")
            }
            "" -> {
                val conversation = participantConversation(call.long("conversation_id"), me)
                val other = users.getValue(conversation.other(me.id))
                JSONObject().put("profile", identity(other, me, conversation))
            }
            else -> throw HttpError(400, "Unbekannte Aktion.")
        }
    }

    private fun profilePost(call: Call): JSONObject {
        val me = call.user
        when (call.query["action"].orEmpty()) {
            "image_upload" -> {
                val file = call.parts["profile_image"]?.takeIf { it.bytes.isNotEmpty() } ?: throw HttpError(422, "Bitte ein Bild auswählen.")
                val mime = imageMime(file.bytes) ?: throw HttpError(415, "Die Datei ist kein unterstütztes Bild (JPEG, PNG oder WebP).")
                me.image = Binary(mime, file.bytes)
                call.parts["share_profile_image"]?.let { me.settings.shareProfileImage = it.text.trim() == "1" }
            }
            "image_delete" -> me.image = null
            else -> throw HttpError(400, "Unbekannte Aktion.")
        }
        return JSONObject().put("profile", identity(me, me))
    }

    private fun imageMime(bytes: ByteArray): String? {
        fun startsWith(vararg values: Int) = bytes.size >= values.size && values.indices.all { bytes[it] == values[it].toByte() }
        return when {
            startsWith(0x89, 0x50, 0x4E, 0x47) -> "image/png"
            startsWith(0xFF, 0xD8, 0xFF) -> "image/jpeg"
            bytes.size >= 12 && String(bytes, 0, 4, Charsets.ISO_8859_1) == "RIFF" && String(bytes, 8, 4, Charsets.ISO_8859_1) == "WEBP" -> "image/webp"
            else -> null
        }
    }

    // ---- conversations and requests -----------------------------------------------------------

    private fun conversationList(call: Call): JSONObject {
        val me = call.user
        val visible = conversations.values.filter { isListed(it, me) }
        // Fetching the list counts as delivery of what the others sent.
        visible.forEach { conversation -> conversation.messages.filter { it.senderId != me.id && !it.deleted }.forEach { markDelivered(it, me) } }
        val list = visible.map { conversationJson(it, me) }.sortedByDescending { it.getString("last_message_at") }
        return JSONObject().put("conversations", JSONArray(list))
    }

    private fun contacts(call: Call): JSONObject {
        val me = call.user
        val list = conversations.values
            .filter { it.has(me.id) && it.status == "accepted" && it.other(me.id) !in me.blocked }
            .map { identity(users.getValue(it.other(me.id)), me, it) }
            .sortedBy { it.getString("username").lowercase(Locale.ROOT) }
        return JSONObject().put("contacts", JSONArray(list))
    }

    private fun start(call: Call): JSONObject {
        val me = call.user
        val code = call.json.optString("chat_code").trim().uppercase(Locale.ROOT)
        val conversation = if (code.isNotEmpty()) {
            val target = users.values.firstOrNull { it.chatCode == code } ?: throw HttpError(404, "Dieser Kontakt-Code ist ungültig oder nicht mehr aktuell.")
            startChat(me, target, code, target.id)
        } else {
            if (call.json.optString("subject_type") != SUBJECT_TYPE) throw HttpError(422, "Bitte einen Kontakt-Code eingeben.")
            val target = users[call.json.optInt("subject_id")] ?: throw HttpError(404, "Kontakt nicht gefunden.")
            val existing = conversationBetween(me.id, target.id)
            if (existing == null || existing.status !in setOf("accepted", "pending")) throw HttpError(403, "Ein neuer Chat ist nur mit dem aktuellen Kontakt-Code möglich.")
            if (isStale(existing)) throw HttpError(409, "Der Kontakt-Code hat sich geändert. Bitte den aktuellen Kontakt-Code eingeben.")
            startChat(me, target, existing.code, existing.codeOwnerId)
        }
        return JSONObject().put("conversation", conversationJson(conversation, me))
    }

    private fun startChat(me: User, target: User, code: String, codeOwnerId: Int): Conversation {
        if (target.id == me.id) throw HttpError(422, "Das ist dein eigener Kontakt-Code.")
        if (me.id in target.blocked) throw HttpError(404, "Dieser Kontakt-Code ist ungültig oder nicht mehr aktuell.")
        if (target.id in me.blocked) throw HttpError(403, "Du hast diesen Benutzer blockiert. Entsperre ihn zuerst in deinem Profil.")
        val existing = conversationBetween(me.id, target.id)
        val conversation = existing ?: Conversation(nextConversationId++, me.id, target.id, me.id, code, codeOwnerId, now())
            .also { conversations[it.id] = it; newRequest(it, me, target) }
        conversation.code = code
        conversation.codeOwnerId = codeOwnerId
        if (existing != null) when {
            existing.status == "accepted" -> Unit
            // Both sides asked for the chat: the open request counts as accepted.
            existing.status == "pending" && existing.starterId != me.id -> accept(existing)
            existing.status == "pending" -> Unit
            else -> {
                existing.status = "pending"
                existing.starterId = me.id
                newRequest(existing, me, target)
            }
        }
        return conversation
    }

    private fun newRequest(conversation: Conversation, from: User, to: User) {
        requests.values.filter { it.conversation === conversation && it.status == "pending" }.forEach { it.status = "replaced" }
        val request = Request(nextRequestId++, conversation, from.id, to.id, now())
        requests[request.id] = request
    }

    private fun accept(conversation: Conversation) {
        conversation.status = "accepted"
        requests.values.filter { it.conversation === conversation && it.status == "pending" }.forEach { it.status = "accepted" }
    }

    private fun requestList(call: Call): JSONObject {
        val me = call.user
        val list = requests.values
            .filter { it.toId == me.id && it.status == "pending" && it.conversation.status == "pending" && !isStale(it.conversation) && it.fromId !in me.blocked }
            .sortedByDescending { it.id }
            .map {
                JSONObject().put("", it.id).put("conversation_id", it.conversation.id)
                    .put("from", identity(users.getValue(it.fromId), me, it.conversation))
                    .put("created_at", time(it.createdAt)).put("status", it.status)
            }
        return JSONObject().put("requests", JSONArray(list))
    }

    private fun requestAction(call: Call): JSONObject {
        val me = call.user
        val request = requests[call.long("request_id")]?.takeIf { it.toId == me.id } ?: throw HttpError(404, "Anfrage nicht gefunden.")
        if (request.status != "pending" || request.conversation.status != "pending") throw HttpError(409, "Diese Anfrage wurde bereits bearbeitet.")
        if (isStale(request.conversation)) throw HttpError(409, "Diese Anfrage gilt für einen alten Kontakt-Code.")
        val conversation = request.conversation
        return when (call.json.optString("action")) {
            "accept" -> {
                accept(conversation)
                JSONObject().put("request_status", "accepted").put("conversation", conversationJson(conversation, me))
            }
            "decline" -> {
                conversation.status = "declined"
                request.status = "declined"
                JSONObject().put("request_status", "declined")
            }
            "block" -> {
                blockUser(me, users.getValue(request.fromId))
                JSONObject().put("request_status", "blocked")
            }
            else -> throw HttpError(400, "Unbekannte Aktion.")
        }
    }

    private fun disappearing(call: Call): JSONObject {
        val me = call.user
        val conversation = participantConversation(call.long("conversation_id"), me)
        val seconds = call.json.optInt("seconds", -1)
        if (seconds < 0) throw HttpError(422, "Ungültige Zeitspanne für selbstlöschende Nachrichten.")
        if (conversation.status != "accepted") throw HttpError(403, "Die Nachrichtenanfrage wurde noch nicht angenommen.")
        conversation.disappearingSeconds = seconds
        return JSONObject().put("disappearing_seconds", seconds)
    }

    // ---- blocks -------------------------------------------------------------------------------

    private fun block(call: Call): JSONObject {
        val me = call.user
        if (call.json.optString("subject_type") != SUBJECT_TYPE) throw HttpError(422, "Unbekannter Kontakttyp.")
        val subject = users[call.json.optInt("subject_id")] ?: throw HttpError(404, "Benutzer nicht gefunden.")
        if (subject.id == me.id) throw HttpError(422, "Du kannst dich nicht selbst blockieren.")
        when (call.json.optString("action")) {
            "block" -> blockUser(me, subject)
            // After unblocking, a chat starts again only through the valid chat code.
            "unblock" -> me.blocked.remove(subject.id)
            else -> throw HttpError(400, "Unbekannte Aktion.")
        }
        return JSONObject().put("blocked_count", me.blocked.size)
    }

    private fun blockUser(me: User, subject: User) {
        me.blocked += subject.id
        conversationBetween(me.id, subject.id)?.let { conversation ->
            conversation.status = "blocked"
            requests.values.filter { it.conversation === conversation && it.status == "pending" }.forEach { it.status = "blocked" }
        }
    }

    private fun blockedList(call: Call): JSONObject {
        val me = call.user
        return JSONObject().put("blocked", JSONArray(me.blocked.map { identity(users.getValue(it), me) }))
    }

    // ---- messages -----------------------------------------------------------------------------

    private fun messageSync(call: Call): JSONObject {
        val me = call.user
        val conversation = participantConversation(call.long("conversation_id"), me)
        val afterId = call.query["after_id"]?.toLongOrNull() ?: 0
        // The reader fetching the messages receives and reads them.
        conversation.messages.filter { it.senderId != me.id && !it.deleted }.forEach { markRead(it, me) }
        // New messages, plus older ones edited or reacted to since this session's last sync (the
        // client replaces rows by id); deleted ones only leave through deleted_ids.
        val cursorKey = call.token + "/" + conversation.id
        val cursor = syncCursors[cursorKey] ?: 0
        syncCursors[cursorKey] = changeSeq
        val listed = conversation.messages.filter { !it.deleted && (it.id > afterId || it.changeSeq > cursor) }
        val other = users.getValue(conversation.other(me.id))
        return JSONObject()
            .put("messages", JSONArray(listed.map { messageJson(it, me) }))
            .put("status_updates", JSONArray(conversation.messages
                .filter { it.id <= afterId && it.senderId == me.id && !it.deleted && it.status != "sent" }
                .map { JSONObject().put("", it.id).put("status", it.status) }))
            .put("deleted_ids", JSONArray(conversation.messages.filter { it.id <= afterId && it.deleted }.map { it.id }))
            .put("disappearing_seconds", conversation.disappearingSeconds)
            .put("request_status", conversation.status)
            .put("can_send", canSend(conversation))
            .put("other", identity(other, me, conversation))
    }

    private fun sendMessage(call: Call): JSONObject {
        val me = call.user
        val conversation = sendableConversation(call.long("conversation_id"), me)
        val body = call.json.optString("body")
        if (body.isBlank()) throw HttpError(422, "Die Nachricht ist leer.")
        val message = newMessage(conversation, me, body, replyTarget(conversation, call.json.optLong("reply_to_id", 0)))
        return JSONObject().put("message", messageJson(message, me))
    }

    private fun sendVoice(call: Call): JSONObject {
        val me = call.user
        val parts = call.parts
        val conversation = sendableConversation(parts["conversation_id"]?.text?.trim()?.toLongOrNull() ?: 0, me)
        val voice = parts["voice"]?.takeIf { it.bytes.isNotEmpty() } ?: throw HttpError(422, "Die Sprachnachricht ist leer.")
        val replyTo = replyTarget(conversation, parts["reply_to_id"]?.text?.trim()?.toLongOrNull() ?: 0)
        val message = newMessage(conversation, me, "", replyTo).apply {
            type = "voice"
            attachment = Binary(voice.contentType.ifBlank { "application/octet-stream" }, voice.bytes)
            attachmentSize = voice.bytes.size.toLong()
            encrypted = parts["encrypted"]?.text?.trim() == "1"
            durationMs = parts["duration_ms"]?.text?.trim()?.toLongOrNull()?.coerceAtLeast(0) ?: 0
        }
        return JSONObject().put("message", messageJson(message, me))
    }

    private fun downloadVoice(call: Call): Binary {
        val me = call.user
        val message = messages[call.long("message_id")]?.takeIf { it.conversation.has(me.id) } ?: throw HttpError(404, "Nachricht nicht gefunden.")
        return message.attachment?.takeIf { !message.deleted } ?: throw HttpError(404, "Die Sprachnachricht ist nicht mehr vorhanden.")
    }

    private fun messageAction(call: Call): JSONObject {
        val me = call.user
        val message = ownMessage(call.long("message_id"), me)
        when (call.json.optString("action")) {
            "edit" -> {
                val body = call.json.optString("body")
                if (message.deleted) throw HttpError(409, "Gelöschte Nachrichten können nicht bearbeitet werden.")
                if (message.type != "text") throw HttpError(422, "Nur Textnachrichten können bearbeitet werden.")
                if (body.isBlank()) throw HttpError(422, "Die Nachricht ist leer.")
                sendableConversation(message.conversation.id, me)
                message.body = body
                message.editedAt = now()
                message.changeSeq = ++changeSeq
            }
            "delete" -> if (!message.deleted) delete(message)
            else -> throw HttpError(400, "Unbekannte Aktion.")
        }
        return JSONObject().put("message", messageJson(message, me))
    }

    private fun react(call: Call): JSONObject {
        val me = call.user
        val message = messages[call.long("message_id")]?.takeIf { it.conversation.has(me.id) } ?: throw HttpError(404, "Nachricht nicht gefunden.")
        val emoji = call.json.optString("").trim()
        if (emoji.isEmpty() || emoji.length > 16) throw HttpError(422, "Ungültige Reaktion.")
        if (message.deleted) throw HttpError(409, "Auf gelöschte Nachrichten kann nicht reagiert werden.")
        sendableConversation(message.conversation.id, me)
        val who = message.reactions.getOrPut(emoji) { linkedSetOf() }
        if (!who.remove(me.id)) who += me.id
        if (who.isEmpty()) message.reactions.remove(emoji)
        message.changeSeq = ++changeSeq
        return JSONObject().put("message", messageJson(message, me))
    }

    private fun newMessage(conversation: Conversation, sender: User, body: String, replyTo: Message?): Message {
        val created = now()
        val expires = conversation.disappearingSeconds.takeIf { it > 0 }?.let { created + it * 1000L }
        return Message(nextMessageId++, conversation, sender.id, body, created, replyTo?.id, expires).also {
            messages[it.id] = it
            conversation.messages += it
        }
    }

    private fun replyTarget(conversation: Conversation, replyToId: Long): Message? {
        if (replyToId <= 0) return null
        return messages[replyToId]?.takeIf { it.conversation === conversation && !it.deleted }
            ?: throw HttpError(422, "Die Nachricht, auf die du antwortest, ist nicht mehr vorhanden.")
    }

    private fun delete(message: Message) {
        message.deleted = true
        message.body = ""
        message.attachment = null
        message.reactions.clear()
    }

    private fun expireMessages() {
        val now = now()
        messages.values.filter { !it.deleted && it.expiresAt != null && it.expiresAt <= now }.forEach(::delete)
    }

    private fun markDelivered(message: Message, reader: User) {
        if (message.delivered) return
        message.delivered = true
        if (reader.settings.shareDeliveryReceipts && message.status == "sent") message.status = "delivered"
    }

    private fun markRead(message: Message, reader: User) {
        markDelivered(message, reader)
        if (message.read) return
        message.read = true
        if (reader.settings.shareReadReceipts) message.status = "read"
    }

    // ---- access rules -------------------------------------------------------------------------

    private fun conversationBetween(a: Int, b: Int) = conversations.values.firstOrNull { it.has(a) && it.has(b) && a != b }

    /** A conversation is stale once the owner of the code it was started with has a new code. */
    private fun isStale(conversation: Conversation) = users[conversation.codeOwnerId]?.chatCode != conversation.code

    private fun isBlockedEitherWay(conversation: Conversation): Boolean {
        val a = users.getValue(conversation.userA)
        val b = users.getValue(conversation.userB)
        return b.id in a.blocked || a.id in b.blocked
    }

    private fun canSend(conversation: Conversation) =
        conversation.status == "accepted" && !isStale(conversation) && !isBlockedEitherWay(conversation)

    /** Accepted chats show to both; pending or declined ones only to the side that started them. */
    private fun isListed(conversation: Conversation, me: User) = conversation.has(me.id) && !isStale(conversation) &&
        conversation.other(me.id) !in me.blocked &&
        (conversation.status == "accepted" || (conversation.status in setOf("pending", "declined") && conversation.starterId == me.id))

    private fun participantConversation(id: Long, me: User): Conversation =
        conversations[id]?.takeIf { it.has(me.id) } ?: throw HttpError(404, "Unterhaltung nicht gefunden.")

    private fun sendableConversation(id: Long, me: User): Conversation {
        val conversation = participantConversation(id, me)
        when {
            isBlockedEitherWay(conversation) || conversation.status == "blocked" -> throw HttpError(403, "Du kannst diesem Benutzer keine Nachrichten senden.")
            conversation.status == "pending" -> throw HttpError(403, "Die Nachrichtenanfrage wurde noch nicht angenommen.")
            conversation.status == "declined" -> throw HttpError(403, "Die Nachrichtenanfrage wurde abgelehnt.")
            isStale(conversation) -> throw HttpError(409, "Der Kontakt-Code hat sich geändert. Bitte den aktuellen Kontakt-Code eingeben.")
        }
        return conversation
    }

    private fun ownMessage(id: Long, me: User): Message {
        val message = messages[id]?.takeIf { it.conversation.has(me.id) } ?: throw HttpError(404, "Nachricht nicht gefunden.")
        if (message.senderId != me.id) throw HttpError(403, "Du kannst nur eigene Nachrichten ändern.")
        return message
    }

    /** The user themselves and their contacts, as far as the user shares the image. */
    private fun canSeeImage(viewer: User, subject: User): Boolean {
        if (viewer.id == subject.id) return true
        if (!subject.settings.shareProfileImage || viewer.id in subject.blocked || subject.id in viewer.blocked) return false
        val conversation = conversationBetween(viewer.id, subject.id) ?: return false
        return conversation.status == "accepted" || (conversation.status == "pending" && conversation.starterId == subject.id)
    }

    // ---- JSON ---------------------------------------------------------------------------------

    private fun userJson(user: User) = JSONObject().put("", user.id).put("username", user.username).put("email", user.email).put("role", user.role)

    private fun settingsJson(settings: Settings) = JSONObject()
        .put("share_delivery_receipts", settings.shareDeliveryReceipts)
        .put("share_read_receipts", settings.shareReadReceipts)
        .put("share_status_emoji", settings.shareStatusEmoji)
        .put("share_profile_image", settings.shareProfileImage)
        .put("presence_visibility", settings.presenceVisibility)

    /**
     * [subject] as [viewer] may see it. No profile_image_version is sent: the client appends a
     * version straight onto subject_id in its image URL.
     */
    private fun identity(subject: User, viewer: User, conversation: Conversation? = null): JSONObject {
        val self = subject.id == viewer.id
        val settings = subject.settings
        val bound = conversation ?: if (self) null else conversationBetween(subject.id, viewer.id)
        val current = bound != null && !isStale(bound) && bound.status != "blocked"
        val json = JSONObject()
            .put("subject_type", SUBJECT_TYPE)
            .put("subject_id", subject.id)
            .put("username", subject.username)
            .put("email", if (self) subject.email else "")
            .put("role", subject.role)
            // Others see the code only while it is the one their conversation was started with.
            .put("chat_code", if (self || (current && bound.codeOwnerId == subject.id)) subject.chatCode else "")
            .put("initial", subject.username.take(1).uppercase(Locale.ROOT))
            .put("short_text", subject.shortText)
            .put("long_text", subject.longText)
            .put("", if (self || settings.shareStatusEmoji) subject.statusEmoji else "")
            .put("status_visible", settings.shareStatusEmoji)
            .put("presence_visibility", settings.presenceVisibility)
            .put("profile_image_visible", settings.shareProfileImage)
            .put("has_profile_image", subject.image != null && canSeeImage(viewer, subject))
        if (conversation != null && current) json.put("conversation_id", conversation.id)
        putPresence(json, subject, if (self) "full" else settings.presenceVisibility)
        return json
    }

    private fun putPresence(json: JSONObject, subject: User, visibility: String) {
        val ping = subject.lastPingAt
        val age = ping?.let { now() - it }
        val status = when {
            age == null -> "unknown"
            age <= ONLINE_MS -> "online"
            age >= UNINSTALLED_MS -> "possibly_uninstalled"
            else -> "offline"
        }
        when (visibility) {
            "hidden" -> json.put("online", false).put("app_status", "unknown").put("presence_text", "Online-Status verborgen")
            "online_only" -> {
                val online = status == "online"
                json.put("online", online).put("app_status", if (online) "online" else "offline").put("presence_text", if (online) "Online" else "Offline")
            }
            else -> {
                json.put("online", status == "online").put("app_status", status).put("presence_text", when (status) {
                    "online" -> "Online"
                    "offline" -> "Zuletzt online: " + DISPLAY_TIME.format(Instant.ofEpochMilli(ping!!))
                    "possibly_uninstalled" -> "Seit über 14 Tagen keine App-Aktivität – App eventuell deinstalliert"
                    else -> "App-Status unbekannt"
                })
                subject.lastSeenAt?.let { json.put("last_seen_at", time(it)) }
                ping?.let { json.put("last_app_ping_at", time(it)) }
                json.put("app_version", subject.appVersion).put("app_platform", subject.appPlatform)
            }
        }
    }

    private fun conversationJson(conversation: Conversation, viewer: User): JSONObject {
        val other = users.getValue(conversation.other(viewer.id))
        val last = conversation.messages.lastOrNull { !it.deleted }
        return JSONObject()
            .put("", conversation.id)
            .put("other", identity(other, viewer, conversation))
            .put("last_message", last?.let(::preview).orEmpty())
            .put("last_message_at", time(last?.createdAt ?: conversation.createdAt))
            .put("unread_count", conversation.messages.count { it.senderId != viewer.id && !it.read && !it.deleted })
            .put("request_status", conversation.status)
            .put("can_send", canSend(conversation))
            .put("disappearing_seconds", conversation.disappearingSeconds)
    }

    private fun preview(message: Message) = when {
        message.deleted -> "Nachricht gelöscht"
        message.type == "voice" -> "🎤 Sprachnachricht"
        else -> message.body
    }

    private fun messageJson(message: Message, viewer: User): JSONObject {
        val mine = message.senderId == viewer.id
        val json = JSONObject()
            .put("", message.id)
            .put("conversation_id", message.conversation.id)
            .put("sender_type", SUBJECT_TYPE)
            .put("sender_id", message.senderId)
            .put("body", message.body)
            .put("created_at", time(message.createdAt))
            .put("is_mine", mine)
            .put("deleted", message.deleted)
            .put("message_type", message.type)
        if (mine) json.put("status", message.status)
        message.replyToId?.let { id ->
            json.put("reply_to_id", id)
            messages[id]?.let { json.put("reply_preview", preview(it)) }
        }
        message.editedAt?.let { json.put("edited_at", time(it)) }
        message.expiresAt?.let { json.put("expires_at", time(it)) }
        if (message.type == "voice") {
            json.put("attachment_mime", message.attachment?.mime.orEmpty()).put("attachment_size", message.attachmentSize)
                .put("attachment_encrypted", message.encrypted).put("duration_ms", message.durationMs)
        }
        json.put("reactions", JSONArray(message.reactions.map { (emoji, who) ->
            JSONObject().put("", emoji).put("count", who.size).put("mine", viewer.id in who)
        }))
        return json
    }

    // ---- helpers ------------------------------------------------------------------------------

    private fun now() = clock()

    private fun time(millis: Long): String = SERVER_TIME.format(Instant.ofEpochMilli(millis))

    private fun newSession(user: User): String {
        val token = ByteArray(32).also(random::nextBytes).joinToString("") { "%02x".format(it) }
        sessions[token] = user.id
        return token
    }

    private fun newChatCode(): String {
        while (true) {
            val code = "SN-" + (1..3).joinToString("-") { (1..4).map { CODE_ALPHABET[random.nextInt(CODE_ALPHABET.length)] }.joinToString("") }
            if (issuedCodes.add(code)) return code
        }
    }

    private companion object {
        const val SUBJECT_TYPE = "user"
        const val JSON_MIME = "application/json; charset=utf-8"
        const val CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        const val ONLINE_MS = 60_000L
        const val UNINSTALLED_MS = 14L * 24 * 3600 * 1000
        val VISIBILITIES = setOf("full", "online_only", "hidden")
        val USERNAME = Regex("[A-Za-z0-9_.-]{3,32}")
        val EMAIL = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
        val SERVER_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault())
        val DISPLAY_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").withZone(ZoneId.systemDefault())
    }
}
