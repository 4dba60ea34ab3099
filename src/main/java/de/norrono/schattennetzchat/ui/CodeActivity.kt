/*
 * Lets the signed-in user share their contact code and start a conversation from a typed or
 * scanned code. It also manages two separate secrets for each conversation, a decryption password
 * and a chat key, which are swapped as two distinct QR codes. onCreate checks the session, wires
 * the buttons and calls loadData, which fetches the profile and conversation list and picks a
 * selected conversation. Nearly every key action works on that selectedConversation and then
 * redraws the status panel through updateSelectedConversationUi. All scans share one result
 * launcher, and scanMode, set just before launch, picks which import handler gets the scanned
 * text. Secret arrays from the stores or from decoded QR payloads are zero-filled once they have
 * been used.
 */
package de.norrono.schattennetzchat.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.databinding.ActivityCodeBinding
import de.norrono.schattennetzchat.databinding.DialogE2eePasswordBinding
import de.norrono.schattennetzchat.model.Conversation
import de.norrono.schattennetzchat.security.ConversationChatKeyStore
import de.norrono.schattennetzchat.security.ConversationKeyStore
import de.norrono.schattennetzchat.security.E2eeCrypto
import de.norrono.schattennetzchat.security.QrInviteCodec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CodeActivity : AppCompatActivity() {
    /**
     * Holds which kind of QR the next scan is expected to contain, because a single scanner
     * launcher serves all three import paths.
     */
    private enum class ScanMode {
        CONTACT,
        PASSWORD,
        CHAT_KEY
    }

    companion object {
        /**
         * Read in loadData to preselect the conversation with this id when the activity is opened
         * for a specific chat.
         */
        const val EXTRA_CONVERSATION_ID = "code_conversation_id"
        const val EXTRA_CONTACT_NAME = "code_contact_name"
    }

    private lateinit var binding: ActivityCodeBinding
    private lateinit var session: SessionManager
    private lateinit var passwordStore: ConversationKeyStore
    private lateinit var chatKeyStore: ConversationChatKeyStore
    /**
     * Starts empty and is replaced by loadData, then merged in place by startByCode when a new
     * conversation is started.
     */
    private var conversations: List<Conversation> = emptyList()
    /**
     * The target of every key action; when it is null, setSecurityButtonsEnabled(false) keeps the
     * key buttons disabled, and each handler checks it again anyway.
     */
    private var selectedConversation: Conversation? = null
    /**
     * Must be set before qrScanner.launch, because the callback reads it only when the result
     * arrives; startScanner does both in that order.
     */
    private var scanMode = ScanMode.CONTACT

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, as
     * AndroidX result registration requires. A cancelled scan yields null contents and is ignored
     * without an error.
     */
    private val qrScanner = registerForActivityResult(ScanContract()) { result ->
        val content = result.contents ?: return@registerForActivityResult
        when (scanMode) {
            ScanMode.CONTACT -> importContactQr(content)
            ScanMode.PASSWORD -> importPasswordQr(content)
            ScanMode.CHAT_KEY -> importChatKeyQr(content)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager(this)
        passwordStore = ConversationKeyStore(this)
        chatKeyStore = ConversationChatKeyStore(this)

        // Without a session, the activity switches to login before any listener is wired or any
        // network call runs; the return stops the rest of setup.
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }

        setupBottomNavigation(NavTarget.CODE)

        // The placeholder text contains "geladen", which copyCode and showOwnQrCode search for to
        // tell a loaded code from the placeholder.
        binding.ownCodeText.text = session.chatCode.ifBlank { "Wird geladen …" }
        binding.copyCodeButton.setOnClickListener {
            copyCode()
        }
        binding.showOwnQrButton.setOnClickListener {
            showOwnQrCode()
        }
        binding.scanQrButton.setOnClickListener {
            startScanner(ScanMode.CONTACT, "Kontakt-QR scannen")
        }
        binding.startChatButton.setOnClickListener {
            startByCode()
        }
        binding.conversationSelectButton.setOnClickListener {
            showConversationPicker()
        }
        binding.setPasswordButton.setOnClickListener {
            showPasswordDialog()
        }
        binding.showPasswordQrButton.setOnClickListener {
            showPasswordQr()
        }
        binding.scanPasswordQrButton.setOnClickListener {
            requireSelectedConversation {
                startScanner(ScanMode.PASSWORD, "Entschlüsselungs-QR scannen")
            }
        }
        binding.showChatKeyQrButton.setOnClickListener {
            showChatKeyQr()
        }
        binding.scanChatKeyQrButton.setOnClickListener {
            requireSelectedConversation {
                startScanner(ScanMode.CHAT_KEY, "Chat-Key-QR scannen")
            }
        }
        binding.rotateChatKeyButton.setOnClickListener {
            confirmRotateChatKey()
        }
        binding.openSelectedChatButton.setOnClickListener {
            openSelectedChat()
        }

        // Runs after all listeners exist, so the buttons work while the data is still loading; the
        // key buttons stay enabled until the first UI update.
        loadData()
    }

    private fun loadData() {
        lifecycleScope.launch {
            try {
                // Both requests run one after the other on the IO dispatcher. If either throws,
                // nothing below runs and handleError decides between showing the message and
                // returning to login.
                val (me, conversationList) = withContext(Dispatchers.IO) {
                    ChatApi.me(session.token) to ChatApi.conversations(session.token)
                }

                session.updateUser(me.user)
                session.updateChatCode(me.profile.chatCode)
                binding.ownCodeText.text = me.profile.chatCode
                conversations = conversationList

                // When no conversation id was passed, the default 0 is used. The first fallback
                // keeps a conversation the user already selected, and the second takes the first
                // in the list. Example: with no extra and nothing selected yet, conversations [7,
                // 3] select 7.
                val requestedId = intent.getLongExtra(EXTRA_CONVERSATION_ID, 0L)
                selectedConversation = conversations.firstOrNull { it.id == requestedId }
                    ?: selectedConversation
                    ?: conversations.firstOrNull()

                updateSelectedConversationUi()
                binding.errorText.visibility = View.GONE
            } catch (exception: Exception) {
                handleError(exception)
            }
        }
    }

    private fun showConversationPicker() {
        if (conversations.isEmpty()) {
            showError("Es gibt noch keine Unterhaltung. Starte zuerst einen Chat über den Kontakt-Code.")
            return
        }

        // Each label shows how many of the two secrets are stored locally: both give the active
        // marker, exactly one gives the incomplete marker, and none gives the no-keys marker.
        val labels = conversations.map { conversation ->
            val encryptionState = when {
                passwordStore.hasKey(conversation.id) && chatKeyStore.hasKey(conversation.id) -> "🔒 2QR aktiv"
                passwordStore.hasKey(conversation.id) || chatKeyStore.hasKey(conversation.id) -> "🔐 unvollständig"
                else -> "🔓 keine Schlüssel"
            }

            "${conversation.other.username} · $encryptionState"
        }.toTypedArray()

        // indexOfFirst returns -1 when nothing is selected or the selection is no longer in the
        // list, and coerceAtLeast turns that into 0, so the first entry is preselected.
        val selectedIndex = conversations.indexOfFirst { it.id == selectedConversation?.id }
            .coerceAtLeast(0)

        AlertDialog.Builder(this)
            .setTitle("Unterhaltung auswählen")
            .setSingleChoiceItems(labels, selectedIndex) { dialog, index ->
                selectedConversation = conversations[index]
                updateSelectedConversationUi()
                dialog.dismiss()
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    /**
     * Rebuilds the status text from the stores each time rather than caching anything, so it must
     * be called after every save, import, generation or change of selection.
     */
    private fun updateSelectedConversationUi() {
        val conversation = selectedConversation

        if (conversation == null) {
            binding.selectedConversationText.text = "Keine Unterhaltung ausgewählt"
            binding.encryptionStatusText.text =
                "Starte zuerst einen Chat oder lade die Unterhaltungsliste neu."
            setSecurityButtonsEnabled(enabled = false)
            return
        }

        binding.selectedConversationText.text = "Ausgewählt: ${conversation.other.username}"
        setSecurityButtonsEnabled(enabled = true)

        // Each load returns a fresh array or null when nothing is stored; both are wiped in the
        // finally block below even if fingerprinting throws.
        val password = passwordStore.load(conversation.id)
        val chatKey = chatKeyStore.load(conversation.id)

        try {
            val passwordState = if (password == null) {
                "Entschlüsselung: fehlt"
            } else {
                "Entschlüsselung: ${E2eeCrypto.fingerprint(password)}"
            }

            val chatKeyState = if (chatKey == null) {
                "Chat-Key: fehlt"
            } else {
                "Chat-Key: ${E2eeCrypto.fingerprint(chatKey)}"
            }

            // The combined fingerprint is shown only when both secrets exist; with one missing,
            // the text tells the user that both separate keys are needed.
            val securityState = if (password != null && chatKey != null) {
                "2QR-Sicherheitscode: ${E2eeCrypto.combinedFingerprint(password, chatKey)}\n" +
                    "✓ Neue Nachrichten werden mit beiden Schlüsseln verschlüsselt."
            } else {
                "⚠ Für vollständige 2QR-Verschlüsselung müssen beide getrennten Schlüssel vorhanden sein."
            }

            binding.encryptionStatusText.text = "$passwordState\n$chatKeyState\n$securityState"
        } finally {
            // Wipe the loaded key material from memory.
            password?.fill('\u0000')
            // The password is a CharArray and the chat key a ByteArray, which is why the two fills
            // use different zero values.
            chatKey?.fill(0)
        }
    }

    /**
     * Opening the chat is grouped with the key buttons because it also needs a selected
     * conversation.
     */
    private fun setSecurityButtonsEnabled(enabled: Boolean) {
        binding.setPasswordButton.isEnabled = enabled
        binding.showPasswordQrButton.isEnabled = enabled
        binding.scanPasswordQrButton.isEnabled = enabled
        binding.showChatKeyQrButton.isEnabled = enabled
        binding.scanChatKeyQrButton.isEnabled = enabled
        binding.rotateChatKeyButton.isEnabled = enabled
        binding.openSelectedChatButton.isEnabled = enabled
    }

    /**
     * The prompt is the only part that differs between modes. The capture screen is
     * QrScannerActivity, limited to QR codes, with no beep and a locked orientation.
     */
    private fun startScanner(mode: ScanMode, prompt: String) {
        scanMode = mode
        val options = ScanOptions()
            .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .setPrompt(prompt)
            .setBeepEnabled(false)
            .setOrientationLocked(true)
            .setCaptureActivity(QrScannerActivity::class.java)
        qrScanner.launch(options)
    }

    /**
     * A contact QR may carry an older-format password next to the chat code. That password, or
     * null, is handed to startByCode, which then owns the array and wipes it.
     */
    private fun importContactQr(raw: String) {
        val invite = QrInviteCodec.decode(raw)
        if (invite == null) {
            showError("Dieser QR-Code enthält keinen gültigen SCHATTENNETZ-Kontakt-Code.")
            return
        }

        binding.codeInput.setText(invite.chatCode)
        startByCode(importedLegacyPassword = invite.e2eePassword)
    }

    /**
     * importedLegacyPassword is wiped on every path: in the blank-code early return, and in the
     * coroutine's finally block after a success or a failure.
     */
    private fun startByCode(importedLegacyPassword: CharArray? = null) {
        val code = binding.codeInput.text.toString().trim()
        if (code.isBlank()) {
            importedLegacyPassword?.fill('\u0000')
            showError("Bitte einen Kontakt-Code eingeben.")
            return
        }

        // Both buttons that can start a conversation are disabled while the request runs, which
        // stops duplicate requests from repeated taps; they are re-enabled in the finally block
        // below.
        binding.startChatButton.isEnabled = false
        binding.scanQrButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val conversation = withContext(Dispatchers.IO) {
                    ChatApi.startByCode(session.token, code)
                }

                // The legacy password is stored for the conversation the server returned, because
                // its id is only known after the call. The chat key must still be scanned
                // separately.
                if (importedLegacyPassword != null) {
                    passwordStore.save(conversation.id, importedLegacyPassword)
                    Toast.makeText(
                        this@CodeActivity,
                        "Altes Einladungsformat erkannt: Entschlüsselung übernommen. Chat-Key bitte getrennt scannen.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Replaces any older copy of the same conversation and re-sorts newest first.
                // Example: a list [5 at 10:00, 2 at 09:00] plus a returned 2 at 11:00 becomes [2,
                // 5].
                conversations = (conversations.filterNot { it.id == conversation.id } + conversation)
                    .sortedByDescending { it.lastMessageAt }
                selectedConversation = conversation
                updateSelectedConversationUi()
                binding.codeInput.text?.clear()

                // A conversation that cannot send yet is a pending message request; the toast
                // tells the user that writing is possible after it is accepted.
                if (!conversation.canSend) {
                    Toast.makeText(
                        this@CodeActivity,
                        "Nachrichtenanfrage gesendet. Schreiben ist nach Annahme möglich.",
                        Toast.LENGTH_LONG
                    ).show()
                }

                binding.errorText.visibility = View.GONE
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                importedLegacyPassword?.fill('\u0000')
                binding.startChatButton.isEnabled = true
                binding.scanQrButton.isEnabled = true
            }
        }
    }

    /**
     * Falls back to the displayed text when the session holds no code. The check for "geladen"
     * rejects the placeholder, so no QR is built from loading text.
     */
    private fun showOwnQrCode() {
        val chatCode = session.chatCode.ifBlank { binding.ownCodeText.text.toString() }
        if (chatCode.isBlank() || chatCode.contains("geladen", ignoreCase = true)) {
            showError("Dein Kontakt-Code wurde noch nicht geladen.")
            return
        }

        // The contact QR is built from the chat code alone; the decryption password and chat key
        // are shared through their own QR dialogs for the selected chat.
        QrCodeDialog.show(
            activity = this,
            title = "Dein Kontakt-QR",
            description = "Dieser QR-Code enthält ausschließlich deinen Kontakt-Code und keine geheimen Schlüssel.",
            content = QrInviteCodec.encodeChatCode(chatCode),
            footer = "Entschlüsselung und Chat-Key werden anschließend als zwei getrennte QR-Codes im ausgewählten Chat übertragen."
        )
    }

    /**
     * The title changes depending on whether a password already exists, but saving always replaces
     * it for this conversation only.
     */
    private fun showPasswordDialog() {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle zuerst eine Unterhaltung aus.")
            return
        }

        val dialogBinding = DialogE2eePasswordBinding.inflate(layoutInflater)
        val alreadyExists = passwordStore.hasKey(conversation.id)
        val dialog = AlertDialog.Builder(this)
            .setTitle(if (alreadyExists) "Entschlüsselung ändern" else "Entschlüsselung erstellen")
            .setView(dialogBinding.root)
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("Speichern", null)
            .create()

        // The positive button gets its listener only after the dialog is shown. That replaces the
        // default auto-dismiss, so a failed check leaves the dialog open with an error on the
        // field.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Both inputs are copied into CharArrays so they can be zero-filled in the finally
                // block whether the checks pass or fail.
                val password = dialogBinding.e2eePasswordInput.text.toString().toCharArray()
                val repeated = dialogBinding.e2eePasswordRepeatInput.text.toString().toCharArray()

                try {
                    when {
                        // Length is checked first, so a 5-character password that also differs
                        // from the repeat shows only the length error.
                        password.size < 8 -> {
                            dialogBinding.e2eePasswordInput.error =
                                "Mindestens 8 Zeichen erforderlich."
                        }

                        !password.contentEquals(repeated) -> {
                            dialogBinding.e2eePasswordRepeatInput.error =
                                "Die Eingaben stimmen nicht überein."
                        }

                        else -> {
                            passwordStore.save(conversation.id, password)
                            updateSelectedConversationUi()
                            dialog.dismiss()
                        }
                    }
                } finally {
                    password.fill('\u0000')
                    repeated.fill('\u0000')
                }
            }
        }

        dialog.show()
    }

    private fun showPasswordQr() {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle zuerst eine Unterhaltung aus.")
            return
        }

        // load returns a fresh copy or null, and when it is not null this method wipes the copy
        // after building the QR and fingerprint.
        val password = passwordStore.load(conversation.id)
        if (password == null) {
            showError("Für ${conversation.other.username} wurde noch keine Entschlüsselung gespeichert.")
            return
        }

        try {
            QrCodeDialog.show(
                activity = this,
                title = "Entschlüsselungs-QR · ${conversation.other.username}",
                description = "Enthält ausschließlich die Entschlüsselung. Der Chat-Key ist nicht enthalten.",
                content = QrInviteCodec.encodePassword(password),
                footer = "Prüfwert: ${E2eeCrypto.fingerprint(password)}\nNur direkt mit ${conversation.other.username} teilen."
            )
        } finally {
            password.fill('\u0000')
        }
    }

    /**
     * The target is whatever conversation was selected when the result arrives; the password is
     * bound to it only after the user confirms the shown fingerprint.
     */
    private fun importPasswordQr(raw: String) {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle vor dem Scannen zuerst die Ziel-Unterhaltung aus.")
            return
        }

        val payload = QrInviteCodec.decodePassword(raw)
        if (payload == null) {
            showError("Dieser QR-Code enthält keine gültige SCHATTENNETZ-Entschlüsselung.")
            return
        }

        // The decoded password is wiped on every way the dialog can close: Cancel, back or outside
        // touch through the cancel listener, and after saving on confirm.
        AlertDialog.Builder(this)
            .setTitle("Entschlüsselung importieren?")
            .setMessage(
                "Ziel: ${conversation.other.username}\n" +
                    "Prüfwert: ${payload.fingerprint}\n\n" +
                    "Der Schlüssel wird ausschließlich diesem Chat zugeordnet."
            )
            .setNegativeButton("Abbrechen") { _, _ ->
                payload.decryptionPassword.fill('\u0000')
            }
            .setPositiveButton("IMPORTIEREN") { _, _ ->
                try {
                    // Saving happens before the UI refresh, so the status panel reads the new
                    // password from the store.
                    passwordStore.save(conversation.id, payload.decryptionPassword)
                    updateSelectedConversationUi()
                    Toast.makeText(
                        this,
                        "Entschlüsselung für ${conversation.other.username} gespeichert",
                        Toast.LENGTH_LONG
                    ).show()
                } finally {
                    payload.decryptionPassword.fill('\u0000')
                }
            }
            .setOnCancelListener {
                // Covers closing by back or outside touch, which triggers neither button callback.
                payload.decryptionPassword.fill('\u0000')
            }
            .show()
    }

    private fun showChatKeyQr() {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle zuerst eine Unterhaltung aus.")
            return
        }

        // Showing the chat-key QR creates and stores a random key when the conversation has none
        // yet, so the status panel is refreshed afterwards to show it.
        val chatKey = chatKeyStore.load(conversation.id) ?: chatKeyStore.generateAndSave(conversation.id)
        try {
            QrCodeDialog.show(
                activity = this,
                title = "Chat-Key-QR · ${conversation.other.username}",
                description = "Enthält ausschließlich den zufälligen 256-Bit-Chat-Key. Die Entschlüsselung ist nicht enthalten.",
                content = QrInviteCodec.encodeChatKey(chatKey),
                footer = "Prüfwert: ${E2eeCrypto.fingerprint(chatKey)}\nNur direkt mit ${conversation.other.username} teilen."
            )
            updateSelectedConversationUi()
        } finally {
            chatKey.fill(0)
        }
    }

    /**
     * Follows the same confirm-then-save flow as importPasswordQr, but for the byte-array chat
     * key, which is zero-filled instead of char-filled.
     */
    private fun importChatKeyQr(raw: String) {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle vor dem Scannen zuerst die Ziel-Unterhaltung aus.")
            return
        }

        val payload = QrInviteCodec.decodeChatKey(raw)
        if (payload == null) {
            showError("Dieser QR-Code enthält keinen gültigen SCHATTENNETZ-Chat-Key.")
            return
        }

        AlertDialog.Builder(this)
            .setTitle("Chat-Key importieren?")
            .setMessage(
                "Ziel: ${conversation.other.username}\n" +
                    "Prüfwert: ${payload.fingerprint}\n\n" +
                    "Der Schlüssel wird ausschließlich diesem Chat zugeordnet."
            )
            .setNegativeButton("Abbrechen") { _, _ ->
                payload.chatKey.fill(0)
            }
            .setPositiveButton("IMPORTIEREN") { _, _ ->
                try {
                    // Binds the scanned key to the conversation selected when the result arrived,
                    // not to the one selected when the scanner was opened.
                    chatKeyStore.save(conversation.id, payload.chatKey)
                    updateSelectedConversationUi()
                    Toast.makeText(
                        this,
                        "Chat-Key für ${conversation.other.username} gespeichert",
                        Toast.LENGTH_LONG
                    ).show()
                } finally {
                    payload.chatKey.fill(0)
                }
            }
            .setOnCancelListener {
                payload.chatKey.fill(0)
            }
            .show()
    }

    /**
     * On confirmation, a fresh key is generated and saved for the conversation, and the returned
     * copy is wiped at once because only the stored key is needed. The dialog warns that the new
     * key must be shared again and that older messages still need the previous key.
     */
    private fun confirmRotateChatKey() {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle zuerst eine Unterhaltung aus.")
            return
        }

        AlertDialog.Builder(this)
            .setTitle("Neuen Chat-Key erzeugen?")
            .setMessage(
                "Der neue Chat-Key muss anschließend erneut als QR-Code an ${conversation.other.username} übertragen werden. " +
                    "Alte SN-E2EE3-Nachrichten benötigen weiterhin den bisherigen Key."
            )
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("NEU ERZEUGEN") { _, _ ->
                chatKeyStore.generateAndSave(conversation.id).fill(0)
                updateSelectedConversationUi()
                Toast.makeText(this, "Neuer Chat-Key wurde erzeugt", Toast.LENGTH_LONG).show()
            }
            .show()
    }

    /**
     * Passes the conversation id and the contact's display and presence fields as intent extras
     * for ChatActivity.
     */
    private fun openSelectedChat() {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle zuerst eine Unterhaltung aus.")
            return
        }

        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("conversation_id", conversation.id)
        intent.putExtra("contact_name", conversation.other.username)
        intent.putExtra("contact_initial", conversation.other.initial)
        intent.putExtra("contact_online", conversation.other.online)
        intent.putExtra("contact_app_status", conversation.other.appStatus)
        intent.putExtra("contact_presence_text", conversation.other.presenceText)
        intent.putExtra("contact_status_emoji", conversation.other.statusEmoji)
        intent.putExtra(
            "contact_type",
            conversation.other.subjectType
        )
        intent.putExtra("contact_id", conversation.other.subjectId)
        startActivity(intent)
    }

    /**
     * Guards the scan buttons so the scanner opens only when a target exists; the import handlers
     * still check the selection again when the result comes back.
     */
    private fun requireSelectedConversation(action: (Conversation) -> Unit) {
        val conversation = selectedConversation
        if (conversation == null) {
            showError("Wähle zuerst eine Unterhaltung aus.")
            return
        }
        action(conversation)
    }

    /**
     * Does nothing while the placeholder is showing, so the loading text is never copied.
     */
    private fun copyCode() {
        val code = binding.ownCodeText.text.toString()
        if (code.isBlank() || code.contains("geladen")) return

        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(
            ClipData.newPlainText("SCHATTENNETZ Kontakt-Code", code)
        )

        Toast.makeText(this, "Kontakt-Code kopiert", Toast.LENGTH_SHORT).show()
    }

    /**
     * Any error message containing "Sitzung", in any case, is treated as a lost session: the
     * stored session is cleared and the user is sent to login instead of seeing the message.
     */
    private fun handleError(exception: Exception) {
        val message = exception.message ?: "Aktion fehlgeschlagen."
        if (message.contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
            return
        }

        showError(message)
    }

    /**
     * All errors share one text view, so a new message replaces the previous one; successful loads
     * and starts hide it again.
     */
    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // Clearing the task removes this activity and any others below it, so back from login
        // cannot return to a screen that needs a session.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
