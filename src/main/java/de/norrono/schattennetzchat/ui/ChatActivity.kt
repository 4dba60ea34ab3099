/*
 * Runs one conversation screen. onCreate reads the conversation id and contact from the intent and
 * wires the controls; onResume starts refreshTask, which calls loadMessages every 3 seconds on the
 * main looper until onPause removes it. Outgoing text passes through transportBody and incoming
 * bodies through decodeMessage, and both load the conversation's password and chat key from the
 * two key stores and wipe them afterwards. Syncing, sending, reactions, edits, deletion, blocking
 * and playback are handed to functions that receive this activity.
 */
package de.norrono.schattennetzchat.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.databinding.ActivityChatBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import de.norrono.schattennetzchat.model.ChatMessage
import de.norrono.schattennetzchat.security.ConversationChatKeyStore
import de.norrono.schattennetzchat.security.ConversationKeyStore
import de.norrono.schattennetzchat.security.E2eeCrypto
import de.norrono.schattennetzchat.security.QrVerificationCodec
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChatActivity : AppCompatActivity() {
    private lateinit var binding: ActivityChatBinding
    internal lateinit var session: SessionManager
    internal lateinit var keyStore: ConversationKeyStore
    internal lateinit var chatKeyStore: ConversationChatKeyStore
    /**
     * Built together with the activity, so it exists before onCreate runs; onCreate only attaches
     * it to the list.
     */
    internal val adapter = MessageAdapter(showMessageActionsRef(this), playVoiceMessageRef(this))
    /**
     * Stays 0 until onCreate reads a valid id; only this class can change it, and any value below
     * 1 finishes the activity.
     */
    internal var conversationId = 0L
        private set
    /**
     * Cleared through setReply after a text or voice message is sent, so a reply applies to one
     * message.
     */
    internal var replyTo: ChatMessage? = null
    /**
     * Follows the value from each sync; any number of seconds can appear, not just the picker's
     * values.
     */
    internal var disappearingSeconds = 0
    internal var player: MediaPlayer? = null
    internal var playerFile: File? = null
    internal val voicePlaybackSpeed = 1f

    private lateinit var contact: ChatIdentity
    /**
     * Guard flags: loading lets at most one sync run at a time, and sending blocks a second send
     * until the first ends.
     */
    private var loading = false
    private var sending = false
    /**
     * Starts true, so the controls stay enabled until the first sync reports whether writing is
     * allowed.
     */
    private var canWrite = true
    // Counts list reloads, so a sync that was already running when the list was emptied is dropped.
    private var reloads = 0
    /**
     * Pair of (password stored, chat key stored); null until the first onResume, so the first
     * check never empties the list.
     */
    private var keyState: Pair<Boolean, Boolean>? = null
    private var recorder: MediaRecorder? = null
    private var recordingFile: File? = null
    /**
     * Read from elapsedRealtime, which is monotonic, so wall-clock changes do not distort the
     * voice duration.
     */
    private var recordingStartedAt = 0L
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Parallel to disappearingValues: index i labels the value at index i, for example index 3
     * pairs 1 Stunde with 3600 seconds, so both arrays must keep the same order and length.
     */
    private val disappearingLabels = arrayOf("Aus", "30 Sekunden", "5 Minuten", "1 Stunde", "1 Tag", "1 Woche")
    private val disappearingValues = intArrayOf(0, 30, 300, 3_600, 86_400, 604_800)
    private val reactionEmojis = arrayOf("👍", "❤️", "😂", "😮", "😢", "🙏")

    /**
     * Polls by posting itself again 3000 ms after each run; a tick that finds a sync still running
     * does nothing, because loadMessages returns early.
     */
    private val refreshTask = object : Runnable {
        override fun run() {
            loadMessages()
            handler.postDelayed(this, 3000)
        }
    }

    /**
     * Registered while the activity is constructed, because the Activity Result API requires
     * registration before the activity starts; a grant starts recording and a refusal shows an
     * error.
     */
    private val microphonePermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) startRecording() else showError("Ohne Mikrofonzugriff können keine Sprachnachrichten aufgenommen werden.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager(this)
        keyStore = ConversationKeyStore(this)
        chatKeyStore = ConversationChatKeyStore(this)
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }

        conversationId = intent.getLongExtra("conversation_id", 0L)
        // A missing extra yields 0, so both a missing id and a non-positive one end the screen.
        if (conversationId < 1L) {
            finish()
            return
        }

        // Built only from intent extras, with email, role and chatCode empty; a later sync can
        // replace it with the server's version of the other side.
        contact = ChatIdentity(
            subjectType = intent.getStringExtra("contact_type").orEmpty(),
            subjectId = intent.getIntExtra("contact_id", 0),
            username = intent.getStringExtra("contact_name").orEmpty(),
            email = "",
            role = "",
            chatCode = "",
            online = intent.getBooleanExtra("contact_online", false),
            lastSeenAt = null,
            initial = intent.getStringExtra("contact_initial").orEmpty(),
            conversationId = conversationId,
            appStatus = intent.getStringExtra("contact_app_status") ?: "unknown",
            presenceText = intent.getStringExtra("contact_presence_text").orEmpty(),
            statusEmoji = intent.getStringExtra("contact_status_emoji").orEmpty()
        )
        showContact()

        // stackFromEnd fills the list from the bottom, so the newest messages are in view first.
        binding.messagesList.layoutManager = LinearLayoutManager(this).apply { stackFromEnd = true }
        binding.messagesList.adapter = adapter

        binding.backButton.setOnClickListener { finish() }
        binding.contactProfileButton.setOnClickListener {
            startActivity(
                Intent(this, ContactProfileActivity::class.java)
                    .putExtra(ContactProfileActivity.EXTRA_CONVERSATION_ID, conversationId)
            )
        }
        binding.encryptionBanner.setOnClickListener { openKeys() }
        binding.encryptionButton.setOnClickListener { openKeys() }
        binding.verificationText.setOnClickListener { showVerificationQr() }
        binding.menuButton.setOnClickListener { showMenu() }
        binding.sendButton.setOnClickListener { send() }
        binding.micButton.setOnClickListener { toggleRecording() }
        binding.cancelReplyButton.setOnClickListener { setReply(null) }
        // With disappearingSeconds still 0, this hides the banner until a sync reports a timer.
        updateDisappearingUi()
    }

    override fun onResume() {
        super.onResume()
        // conversationId stays 0 when onCreate left early.
        if (conversationId < 1L) return
        // Runs on every resume, so keys changed on the key screen are picked up on returning here.
        updateEncryptionUi()
        // Removing first keeps repeated resumes from starting a second polling loop.
        handler.removeCallbacks(refreshTask)
        handler.post(refreshTask)
    }

    override fun onPause() {
        // Stops polling; a sync already launched still completes.
        handler.removeCallbacks(refreshTask)
        super.onPause()
    }

    override fun onDestroy() {
        // Releases the player and recorder and deletes their files.
        player?.release()
        player = null
        playerFile?.delete()
        recorder?.release()
        recorder = null
        recordingFile?.delete()
        super.onDestroy()
    }

    private fun loadMessages() {
        if (loading || !session.isLoggedIn()) return
        loading = true
        // Snapshot for the staleness check after the sync returns.
        val reloadsAtStart = reloads
        lifecycleScope.launch {
            try {
                // Decoding runs inside the IO block too, since decodeMessage loads keys and
                // decrypts.
                val sync = withContext(Dispatchers.IO) {
                    syncMessages(this@ChatActivity).let { it.copy(messages = it.messages.map(::decodeMessage)) }
                }
                // The list was cleared during the sync, so these results belong to the old list;
                // finally still resets loading, and the next tick loads again.
                if (reloadsAtStart != reloads) return@launch

                // Appending comes first, so the removal below also covers messages that arrived in
                // this same sync.
                adapter.append(sync.messages)
                adapter.updateStatus(sync.statusUpdates)
                // Deleted messages leave the list, whether reported by id or sent as deleted.
                adapter.remove(sync.deletedIds + sync.messages.filter { it.deleted }.map { it.id })
                // Scrolls only when new messages came in, so polling does not pull the user down
                // while reading older ones.
                if (sync.messages.isNotEmpty()) binding.messagesList.scrollToPosition(adapter.itemCount - 1)

                if (sync.disappearingSeconds != disappearingSeconds) {
                    disappearingSeconds = sync.disappearingSeconds
                    updateDisappearingUi()
                }

                // Writing needs an accepted request and the server's permission; for example
                // pending gives false and the pending text, while accepted with canSend false
                // gives false and the general text.
                canWrite = sync.requestStatus == "accepted" && sync.canSend
                binding.requestBanner.text = if (sync.requestStatus == "pending") {
                    "Nachrichtenanfrage ausstehend. Schreiben ist nach Annahme möglich."
                } else {
                    "In dieser Unterhaltung kannst du derzeit nicht schreiben."
                }
                binding.requestBanner.isVisible = !canWrite
                binding.messageInput.isEnabled = canWrite
                binding.sendButton.isEnabled = canWrite
                // A running recording can still be stopped.
                binding.micButton.isEnabled = canWrite || recorder != null

                // Compared by equals, so showContact and its image load rerun only when the
                // server's data differs.
                sync.other?.takeIf { it != contact }?.let {
                    contact = it
                    showContact()
                }
            } catch (error: Exception) {
                handleError(error)
            } finally {
                // Reset in every outcome, including the early return for a stale sync, so polling
                // never stalls.
                loading = false
            }
        }
    }

    private fun showContact() {
        binding.contactNameText.text = contact.username
        // Blank parts are dropped before joining, so a single part shows without a separator and
        // two blank parts give an empty line.
        binding.statusText.text = listOf(contact.statusEmoji, contact.presenceText)
            .filter { it.isNotBlank() }
            .joinToString(" · ")
        // online gives the online colour, possibly_uninstalled the danger colour, and any other
        // status the secondary text colour.
        binding.statusText.setTextColor(
            ContextCompat.getColor(
                this,
                when (contact.appStatus) {
                    "online" -> R.color.online
                    "possibly_uninstalled" -> R.color.danger
                    else -> R.color.text_secondary
                }
            )
        )
        ProfileImageLoader.load(lifecycleScope, session.token, contact, binding.profileImage, binding.avatarText)
    }

    /**
     * Encrypts with both keys when both are stored for this conversation, otherwise the text goes
     * out unchanged. Runs the key derivation, so callers use the IO dispatcher.
     */
    internal fun transportBody(plain: String): String {
        val password = keyStore.load(conversationId)
        val chatKey = chatKeyStore.load(conversationId)
        return try {
            // If either key is missing, the text is sent as typed.
            if (password != null && chatKey != null) {
                E2eeCrypto.encrypt(plain, password, conversationId, chatKey)
            } else {
                plain
            }
        } finally {
            // Wiping in finally also covers a failed encryption.
            password?.fill('\u0000')
            chatKey?.fill(0)
        }
    }

    internal fun decodeMessage(message: ChatMessage): ChatMessage {
        val body = message.body
        // Deleted messages and bodies that are not encrypted envelopes pass through unchanged,
        // with no key loaded.
        if (message.deleted || !E2eeCrypto.isEncryptedEnvelope(body)) return message
        // Without the password the body becomes a notice; the chat key has not been loaded yet on
        // this path, so nothing else needs wiping.
        val password = keyStore.load(conversationId)
            ?: return message.copy(body = "🔒 Verschlüsselte Nachricht – die Entschlüsselung fehlt in diesem Chat.")
        val chatKey = chatKeyStore.load(conversationId)
        return try {
            // An envelope that needs the chat key gets a notice when it is missing; one that does
            // not need it is decrypted with a null chat key.
            if (E2eeCrypto.requiresChatKey(body) && chatKey == null) {
                message.copy(body = "🔒 Verschlüsselte Nachricht – der Chat-Key fehlt in diesem Chat.")
            } else {
                message.copy(body = E2eeCrypto.decrypt(body, password, conversationId, chatKey))
            }
        } catch (_: Exception) {
            message.copy(body = "🔒 Nachricht konnte nicht entschlüsselt werden. Stimmen Entschlüsselung und Chat-Key?")
        } finally {
            password.fill('\u0000')
            chatKey?.fill(0)
        }
    }

    private fun updateEncryptionUi() {
        val state = keyStore.hasKey(conversationId) to chatKeyStore.hasKey(conversationId)
        // Rows opened with the old keys show notices, so the list is loaded again after a change.
        if (keyState != null && keyState != state) {
            reloads++
            adapter.submit(emptyList())
        }
        keyState = state

        // first is the password and second the chat key; only both together make messages go out
        // encrypted, matching transportBody.
        binding.encryptionBanner.text = when {
            state.first && state.second -> "🔒 2QR aktiv: Neue Nachrichten werden Ende-zu-Ende verschlüsselt."
            state.first -> "🔐 Chat-Key fehlt. Nachrichten werden unverschlüsselt gesendet. Tippen zum Einrichten."
            state.second -> "🔐 Entschlüsselung fehlt. Nachrichten werden unverschlüsselt gesendet. Tippen zum Einrichten."
            else -> "🔓 Keine Schlüssel. Nachrichten werden unverschlüsselt gesendet. Tippen zum Einrichten."
        }
        binding.encryptionButton.text = if (state.first && state.second) "🔒" else "🔓"

        // Loads and wipes both keys again; the code line is hidden when either is missing.
        val fingerprint = securityCode()
        binding.verificationText.text = "2QR-Sicherheitscode: ${fingerprint.orEmpty()}"
        binding.verificationText.isVisible = fingerprint != null
    }

    private fun securityCode(): String? {
        val password = keyStore.load(conversationId)
        val chatKey = chatKeyStore.load(conversationId)
        return try {
            if (password != null && chatKey != null) E2eeCrypto.combinedFingerprint(password, chatKey) else null
        } finally {
            password?.fill('\u0000')
            chatKey?.fill(0)
        }
    }

    private fun openKeys() {
        startActivity(
            Intent(this, CodeActivity::class.java)
                .putExtra(CodeActivity.EXTRA_CONVERSATION_ID, conversationId)
                .putExtra(CodeActivity.EXTRA_CONTACT_NAME, contact.username)
        )
    }

    private fun showVerificationQr() {
        val fingerprint = securityCode()
        // The QR needs both keys, the same condition as the code line in updateEncryptionUi.
        if (fingerprint == null) {
            showError("Für den Sicherheitscode müssen Entschlüsselung und Chat-Key gespeichert sein.")
            return
        }
        QrCodeDialog.show(
            activity = this,
            title = "Sicherheitscode · ${contact.username}",
            description = "Vergleicht diesen Code mit dem Code auf dem Handy von ${contact.username}. Stimmen beide überein, nutzt ihr dieselben Schlüssel.",
            content = QrVerificationCodec.encode(conversationId, fingerprint),
            footer = "2QR-Sicherheitscode: $fingerprint"
        )
    }

    private fun send() {
        // Trimmed, so whitespace-only input is ignored and the row shows the text without edge
        // spaces.
        val text = binding.messageInput.text.toString().trim()
        if (text.isBlank() || sending || !canWrite) return
        sending = true
        lifecycleScope.launch {
            try {
                val sent = withContext(Dispatchers.IO) { sendMessageRequest(this@ChatActivity, text) }
                // Cleared only after success, so a failed send keeps the typed text.
                binding.messageInput.text?.clear()
                setReply(null)
                // The server returns the transport form, and the row shows what was typed.
                adapter.append(listOf(sent.copy(body = text)))
                binding.messagesList.scrollToPosition(adapter.itemCount - 1)
                binding.errorText.isVisible = false
            } catch (error: Exception) {
                handleError(error)
            } finally {
                sending = false
            }
        }
    }

    private fun setReply(message: ChatMessage?) {
        replyTo = message
        binding.replyText.text = when {
            message == null -> ""
            // Voice messages get a fixed label; others show at most the first 80 characters of the
            // body.
            message.messageType == "voice" -> "Antwort auf: 🎤 Sprachnachricht"
            else -> "Antwort auf: ${message.body.take(80)}"
        }
        binding.replyBar.isVisible = message != null
    }

    internal fun showMessageActions(message: ChatMessage) {
        if (message.deleted) return
        // Labels and actions travel as pairs, so the index chosen in the dialog always runs the
        // matching action.
        val actions = mutableListOf<Pair<String, () -> Unit>>(
            "Antworten" to { setReply(message) },
            "Reagieren" to { showReactions(message) }
        )
        // Editing is offered only for own text messages, and deleting for any own message.
        if (message.isMine && message.messageType != "voice") actions += "Bearbeiten" to { showEditDialog(message) }
        if (message.isMine) actions += "Löschen" to { confirmDelete(message) }

        AlertDialog.Builder(this)
            .setItems(actions.map { it.first }.toTypedArray()) { _, which -> actions[which].second() }
            .show()
    }

    private fun showReactions(message: ChatMessage) {
        AlertDialog.Builder(this)
            .setTitle("Reaktion")
            .setItems(reactionEmojis) { _, which ->
                lifecycleScope.launch { applyReactionToggle(this@ChatActivity, message, reactionEmojis, which) }
            }
            .show()
    }

    private fun showEditDialog(message: ChatMessage) {
        val input = EditText(this).apply { setText(message.body) }
        val dialog = AlertDialog.Builder(this)
            .setTitle("Nachricht bearbeiten")
            .setView(input)
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("Speichern", null)
            .create()
        // applyEditedMessage closes the dialog only after a successful edit.
        dialog.setOnShowListener {
            // getButton returns the button only once the dialog is shown; replacing its listener
            // stops the default click from dismissing the dialog.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val text = input.text.toString().trim()
                // A blank edit marks the field and leaves the dialog open.
                if (text.isBlank()) {
                    input.error = "Die Nachricht ist leer."
                } else {
                    lifecycleScope.launch { applyEditedMessage(this@ChatActivity, text, dialog, message) }
                }
            }
        }
        dialog.show()
    }

    private fun confirmDelete(message: ChatMessage) {
        AlertDialog.Builder(this)
            .setTitle("Nachricht löschen?")
            .setMessage("Die Nachricht wird für beide Seiten gelöscht.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("LÖSCHEN") { _, _ ->
                lifecycleScope.launch { confirmDeleteAction(this@ChatActivity, message) }
            }
            .show()
    }

    private fun showMenu() {
        // Index 0 opens the timer picker and index 1 the block confirmation.
        AlertDialog.Builder(this)
            .setItems(arrayOf("Selbstlöschende Nachrichten", "${contact.username} blockieren")) { _, which ->
                if (which == 0) showDisappearingPicker() else confirmBlock()
            }
            .show()
    }

    private fun showDisappearingPicker() {
        // indexOf returns -1 for a timer not in the list, which leaves no choice checked.
        AlertDialog.Builder(this)
            .setTitle("Selbstlöschende Nachrichten")
            .setSingleChoiceItems(disappearingLabels, disappearingValues.indexOf(disappearingSeconds)) { dialog, which ->
                dialog.dismiss()
                lifecycleScope.launch {
                    applyDisappearingSeconds(this@ChatActivity, disappearingLabels, which, disappearingValues)
                }
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    internal fun updateDisappearingUi() {
        val index = disappearingValues.indexOf(disappearingSeconds)
        // For example, 300 seconds is index 2 and shows 5 Minuten, while 45 seconds is not listed
        // and shows 45 Sekunden.
        val label = if (index >= 0) disappearingLabels[index] else "$disappearingSeconds Sekunden"
        binding.disappearingBanner.text = "⏱ Selbstlöschende Nachrichten: $label"
        binding.disappearingBanner.isVisible = disappearingSeconds > 0
    }

    private fun confirmBlock() {
        AlertDialog.Builder(this)
            .setTitle("${contact.username} blockieren?")
            .setMessage("Der Benutzer kann dir danach keine Nachrichten mehr senden.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("BLOCKIEREN") { _, _ -> block() }
            .show()
    }

    private fun block() {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { blockContactAction(this@ChatActivity, contact) }
                Toast.makeText(this@ChatActivity, "Benutzer wurde blockiert", Toast.LENGTH_SHORT).show()
                startActivity(
                    Intent(this@ChatActivity, MainActivity::class.java).apply {
                        // CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and
                        // removes the screens above it, instead of stacking a new one.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    }
                )
                finish()
            } catch (error: Exception) {
                handleError(error)
            }
        }
    }

    private fun toggleRecording() {
        when {
            // A running recording is stopped and sent; otherwise recording starts at once when
            // allowed, or after the permission callback grants it.
            recorder != null -> stopAndSendRecording()
            ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) ==
                PackageManager.PERMISSION_GRANTED -> startRecording()
            else -> microphonePermission.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun startRecording() {
        // Also refuses when writing is not allowed, which covers a permission grant arriving after
        // that changed.
        if (recorder != null || !canWrite) return
        val file = File(cacheDir, "voice_${System.currentTimeMillis()}.m4a")
        // API 31 and later take a Context; older versions have only the deprecated no-argument
        // constructor.
        @Suppress("DEPRECATION")
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(this) else MediaRecorder()
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            // AAC in an MPEG-4 container at 44.1 kHz and 64 kbit/s, matching the .m4a name.
            mediaRecorder.setAudioSamplingRate(44_100)
            mediaRecorder.setAudioEncodingBitRate(64_000)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (error: Exception) {
            // Any setup failure releases the recorder and removes the file, so no half-prepared
            // recorder is kept.
            mediaRecorder.release()
            file.delete()
            handleError(error)
            return
        }
        // Fields are set only after start succeeded, so a non-null recorder always means a running
        // recording.
        recorder = mediaRecorder
        recordingFile = file
        recordingStartedAt = SystemClock.elapsedRealtime()
        binding.recordingText.isVisible = true
    }

    private fun stopAndSendRecording() {
        val mediaRecorder = recorder ?: return
        val file = recordingFile ?: return
        val durationMs = SystemClock.elapsedRealtime() - recordingStartedAt
        // Cleared before stop, so a failed stop still leaves the screen ready for a new recording.
        recorder = null
        recordingFile = null
        binding.recordingText.isVisible = false
        // stop throws when nothing usable was recorded, for example after a very short tap.
        val recorded = try {
            mediaRecorder.stop()
            true
        } catch (_: RuntimeException) {
            false
        } finally {
            // Released whether or not stop worked.
            mediaRecorder.release()
        }
        if (!recorded) {
            file.delete()
            showError("Die Aufnahme war zu kurz.")
            return
        }

        lifecycleScope.launch {
            val password = keyStore.load(conversationId)
            val chatKey = chatKeyStore.load(conversationId)
            // The upload is flagged as encrypted only when both keys exist, the same rule
            // transportBody uses for text.
            val encrypted = password != null && chatKey != null
            try {
                val sent = withContext(Dispatchers.IO) {
                    val bytes = readVoiceBytes(file, password, chatKey, this@ChatActivity)
                    uploadVoiceMessage(bytes, durationMs, encrypted)
                }
                setReply(null)
                adapter.append(listOf(sent))
                binding.messagesList.scrollToPosition(adapter.itemCount - 1)
            } catch (error: Exception) {
                handleError(error)
            } finally {
                // readVoiceBytes wipes the keys only when it used both.
                password?.fill('\u0000')
                chatKey?.fill(0)
                // The temporary recording is removed after both success and failure.
                file.delete()
            }
        }
    }

    internal fun playVoiceMessage(message: ChatMessage) {
        lifecycleScope.launch { playVoiceMessageAction(this@ChatActivity, message) }
    }

    internal fun handleError(error: Exception) {
        // A message containing Sitzung in any case is treated as an ended session: the session is
        // cleared and login opens; every other message goes to the error line.
        val message = error.message ?: "Aktion fehlgeschlagen."
        if (message.contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
            return
        }
        showError(message)
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.isVisible = true
    }

    private fun goToLogin() {
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                // NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to this
                // chat.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        )
        finish()
    }
}
