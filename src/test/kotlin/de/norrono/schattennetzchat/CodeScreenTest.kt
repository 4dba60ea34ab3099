/*
 * Tests the code screen: showing and copying the own chat code, starting a chat from another
 * user's code, and setting, exporting, importing and rotating the two per-chat keys. QR images are
 * read back from the dialog's bitmap with ZXing. Scanning is simulated by answering the scanner
 * activity's result with the decoded text. Between anna's and bert's sessions every Android
 * keystore entry is deleted, so bert begins with no local keys while both users share one device
 * and one server state.
 */
package de.norrono.schattennetzchat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.client.android.Intents
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.security.ConversationKeyStore
import de.norrono.schattennetzchat.security.E2eeCrypto
import de.norrono.schattennetzchat.security.QrInviteCodec
import de.norrono.schattennetzchat.ui.CodeActivity
import de.norrono.schattennetzchat.ui.QrScannerActivity
import java.security.KeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The code screen: own code, starting a chat by code, and the two per-chat keys as QR codes. */
class CodeScreenTest : AppTest() {
    /**
     * Covers the code path from anna's side and then the accept path through bert's API calls.
     * Messages in both directions work only after the request is accepted.
     */
    @Test
    fun ownCodeIsShownAndCopiedAndStartByCodeLeadsToAnAcceptedChat() {
        val a = register("anna")
        val b = register("bert")
        signIn(a)
        val screen = launch(CodeActivity::class.java).get()
        // The code field fills after a request, so the test waits for its SN- prefix before
        // comparing it with the server's value.
        waitUntil("own code loaded") { text(screen, R.id.ownCodeText).startsWith("SN-") }
        assertEquals(codeOf(a), text(screen, R.id.ownCodeText))
        click(screen, R.id.copyCodeButton)
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(codeOf(a), clipboard.primaryClip!!.getItemAt(0).text.toString())

        type(screen, R.id.codeInput, codeOf(b))
        click(screen, R.id.startChatButton)
        // The selected-conversation label changes only once the start request has returned.
        waitUntil("chat started") { text(screen, R.id.selectedConversationText) == "Ausgewählt: bert" }
        assertEquals("Nachrichtenanfrage gesendet. Schreiben ist nach Annahme möglich.", ShadowToast.getTextOfLatestToast())

        val request = ChatApi.requests(b.token).single()
        assertEquals("anna", request.from.username)
        // Both conversations become writable only after bert accepts; before that, only the
        // request exists.
        ChatApi.requestAction(b.token, request.id, "accept")
        val conversation = ChatApi.conversations(a.token).single()
        assertEquals(request.conversationId, conversation.id)
        assertTrue(conversation.canSend && ChatApi.conversations(b.token).single().canSend)
        ChatApi.sendMessage(a.token, conversation.id, "Hallo Bert")
        ChatApi.sendMessage(b.token, conversation.id, "Hallo Anna")
        assertEquals(listOf("Hallo Bert", "Hallo Anna"), ChatApi.messages(b.token, conversation.id).messages.map { it.body })
    }

    /**
     * Sets the password through the dialog, exports both keys as QR codes, imports them on bert's
     * side by scanning, and then rotates the chat key.
     */
    @Test
    fun bothKeysAreSetShownAsQrImportedByScanAndTheChatKeyRotated() {
        val a = register("anna")
        val b = register("bert")
        val id = connect(a, b).id
        signIn(a)
        val screen = codeScreen()

        click(screen, R.id.setPasswordButton)
        val passwordDialog = dialog()
        // Fills both password fields with the same value and confirms, so only the length rule can
        // reject the entry.
        fun enter(password: String) {
            passwordDialog.findViewById<EditText>(R.id.e2eePasswordInput)!!.setText(password)
            passwordDialog.findViewById<EditText>(R.id.e2eePasswordRepeatInput)!!.setText(password)
            passwordDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            idle()
        }
        // "kurz" has 4 characters, so the dialog stays open with a field error and nothing is
        // stored for the conversation.
        enter("kurz")
        assertEquals("Mindestens 8 Zeichen erforderlich.", passwordDialog.findViewById<EditText>(R.id.e2eePasswordInput)!!.error)
        assertTrue(passwordDialog.isShowing)
        assertFalse(ConversationKeyStore(context).hasKey(id))
        val password = "lange-geheime-Phrase"
        // This 20-character phrase passes, which closes the dialog and stores the password.
        enter(password)
        assertFalse(passwordDialog.isShowing)
        // The fingerprint is computed independently, so the status text is checked against
        // E2eeCrypto and not against the screen itself.
        val passwordFingerprint = E2eeCrypto.fingerprint(password.toCharArray())
        assertTrue(text(screen, R.id.encryptionStatusText).contains("Entschlüsselung: $passwordFingerprint"))

        click(screen, R.id.showPasswordQrButton)
        // The password QR carries the password itself, which QrInviteCodec decodes back.
        val passwordQr = shownQr()
        assertEquals(password, String(QrInviteCodec.decodePassword(passwordQr)!!.decryptionPassword))
        click(screen, R.id.showChatKeyQrButton)
        val chatKeyQr = shownQr()
        val chatKeyFingerprint = QrInviteCodec.decodeChatKey(chatKeyQr)!!.fingerprint
        assertTrue(text(screen, R.id.encryptionStatusText).contains("Chat-Key: $chatKeyFingerprint"))

        // Bert's phone: same conversation, but none of Anna's locally stored keys.
        forgetLocalKeys()
        signIn(b)
        val other = codeScreen()
        // With no local keys, the first two status lines report that both keys are missing.
        assertTrue(text(other, R.id.encryptionStatusText).startsWith("Entschlüsselung: fehlt\nChat-Key: fehlt"))
        scan(other, R.id.scanPasswordQrButton, passwordQr)
        scan(other, R.id.scanChatKeyQrButton, chatKeyQr)
        val status = text(other, R.id.encryptionStatusText)
        // After both imports, the status shows the two fingerprints that anna's side showed,
        // followed by a line for the combined security code.
        assertTrue(status, status.startsWith("Entschlüsselung: $passwordFingerprint\nChat-Key: $chatKeyFingerprint\n2QR-Sicherheitscode"))

        // Rotation needs confirmation. Only the second status line is compared afterwards, and it
        // must show a different chat-key fingerprint.
        click(other, R.id.rotateChatKeyButton)
        choose()
        val rotated = text(other, R.id.encryptionStatusText).lines()[1]
        assertTrue(rotated.startsWith("Chat-Key: "))
        assertNotEquals("Chat-Key: $chatKeyFingerprint", rotated)
    }

    /**
     * Launches the screen and blocks until a conversation is selected, so later taps happen after
     * the screen has loaded its chats.
     */
    private fun codeScreen(): CodeActivity = launch(CodeActivity::class.java).get().also { screen ->
        waitUntil("conversation selected") { text(screen, R.id.selectedConversationText).startsWith("Ausgewählt: ") }
    }

    /** Reads the QR code the latest dialog shows from its pixels, which hold the code alone. */
    private fun shownQr(): String {
        // ARGB pixels are copied into ZXing's luminance source. The PURE_BARCODE hint tells the
        // reader that the image holds only an upright code. The dialog is closed once the pixels
        // are copied.
        val bitmap = (dialog().findViewById<ImageView>(R.id.qrImage)!!.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        dialog().dismiss()
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source)), mapOf(DecodeHintType.PURE_BARCODE to true)).text
    }

    /** Taps a scan button, returns [content] from the scanner screen it opened, and confirms the import. */
    private fun scan(screen: Activity, button: Int, content: String) {
        // The scan button must start the scanner screen for a result. The test answers it with
        // RESULT_OK and the content under ZXing's result extra, and then confirms the import
        // dialog that follows.
        click(screen, button)
        val scanner = shadowOf(screen).nextStartedActivityForResult.intent
        assertEquals(QrScannerActivity::class.java.name, scanner.component!!.className)
        shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, content))
        idle()
        assertEquals("IMPORTIEREN", dialog().getButton(AlertDialog.BUTTON_POSITIVE).text)
        choose()
    }

    private fun forgetLocalKeys() {
        // Loads the Android keystore and deletes every alias. The aliases are copied to a list
        // first, so deleting does not disturb the enumeration.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        keyStore.aliases().toList().forEach(keyStore::deleteEntry)
    }
}
