/*
 * Drives the chat screen as anna, and checks bert's side through direct server calls with his
 * token. Each test first calls start, which registers both users, connects them, can store both
 * per-chat keys and then signs anna in. The lateinit fields hold values only after that call.
 * Helpers lay out the messages list and find rows by the body text they show, so assertions match
 * visible text rather than adapter positions. The voice test installs two shadows: recording then
 * gives a file the test can fill, and the player returns playback parameters.
 */
package de.norrono.schattennetzchat

import android.Manifest
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.media.PlaybackParams
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.AuthResult
import de.norrono.schattennetzchat.model.Conversation
import de.norrono.schattennetzchat.security.ConversationChatKeyStore
import de.norrono.schattennetzchat.security.ConversationKeyStore
import de.norrono.schattennetzchat.security.E2eeCrypto
import de.norrono.schattennetzchat.ui.ChatActivity
import de.norrono.schattennetzchat.ui.MainActivity
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder

/** The chat screen: messages with and without keys, message actions, timer, voice, blocking. */
class ChatScreenTest : AppTest() {
    /** The microphone: Robolectric's recorder writes nothing, so the test learns where to write. */
    @Implements(MediaRecorder::class)
    class Microphone : ShadowMediaRecorder() {
        @Implementation
        override fun start() {
            // The base start runs first, and then the file at outputPath is remembered so the test
            // can write audio into it.
            super.start()
            file = File(outputPath)
        }

        companion object {
            /**
             * This is shared because the test holds no reference to the shadow instance. It is
             * null until a recorder starts, keeps the last recorder's file, and is never reset
             * here.
             */
            var file: File? = null
        }
    }

    /** The speaker: Robolectric's player has no playback parameters (native), a device has. */
    @Implements(MediaPlayer::class)
    class Speaker : ShadowMediaPlayer() {
        /**
         * Returns new default parameters, so a getPlaybackParams call on the shadowed player gets
         * an object instead of going to the native method.
         */
        @Implementation
        fun getPlaybackParams() = PlaybackParams()
    }

    private lateinit var anna: AuthResult
    private lateinit var bert: AuthResult
    private lateinit var conv: Conversation
    /**
     * Both keys are fixed values, so the test can encrypt bert's messages and decrypt anna's with
     * the same inputs the screen reads from the key stores.
     */
    private val password = "geheim12345".toCharArray()
    private val chatKey = ByteArray(32) { (it * 7).toByte() }

    /**
     * Must run first in every test because it sets anna, bert and conv. Keys are stored before
     * sign-in and before any screen opens, so a chat screen launched afterwards finds them.
     */
    private fun start(keys: Boolean = false) {
        anna = register("anna")
        bert = register("bert")
        conv = connect(anna, bert)
        if (keys) storeKeys()
        signIn(anna)
    }

    /**
     * Saves the password and the 32-byte chat key under the conversation id. The first test calls
     * it again partway through, so that only the second chat screen has keys.
     */
    private fun storeKeys() {
        ConversationKeyStore(context).save(conv.id, password)
        ConversationChatKeyStore(context).save(conv.id, chatKey)
    }

    /** What bert's app gets from the server. */
    private fun theirs() = ChatApi.messages(bert.token, conv.id).messages

    /**
     * The list is laid out before its children are read, because RecyclerView creates child views
     * only during layout. Only rows that fit the 1080x4000 bounds are seen.
     */
    private fun rows(chat: ChatActivity) = layOut(chat.findViewById<RecyclerView>(R.id.messagesList)).children.toList()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Throws NoSuchElementException when no row shows that body. Callers therefore wait on shows
     * before they press a row.
     */
    private fun row(chat: ChatActivity, body: String) = rows(chat).first { it.text(R.id.bodyText) == body }

    private fun shows(chat: ChatActivity, body: String) = rows(chat).any { it.text(R.id.bodyText) == body }

    private fun send(chat: ChatActivity, body: String) {
        type(chat, R.id.messageInput, body)
        click(chat, R.id.sendButton)
        waitUntil("$body sent") { shows(chat, body) }
    }

    private fun press(chat: ChatActivity, body: String) {
        row(chat, body).performLongClick()
        idle()
    }

    /**
     * Depth-first search for the first EditText in a view tree, returning null when there is none.
     * It reaches the edit dialog's input by walking the dialog window, without a view id.
     */
    private fun editText(view: View): EditText? =
        view as? EditText ?: (view as? ViewGroup)?.children?.firstNotNullOfOrNull(::editText)

    /**
     * Bert sends one plain and one encrypted message before anna opens the chat. Without keys, the
     * plain message shows and the encrypted one shows a placeholder text. After the keys are
     * stored, a newly launched screen decrypts the message, and anna's reply goes out as a version
     * 3 envelope.
     */
    @Test
    fun sendsAndReceivesWithoutAndWithBothKeys() {
        start()
        ChatApi.sendMessage(bert.token, conv.id, "Hallo Anna")
        ChatApi.sendMessage(bert.token, conv.id, E2eeCrypto.encrypt("Geheim", password, conv.id, chatKey))
        val plain = openFirstChat()
        waitUntil("received") { shows(plain, "Hallo Anna") }
        assertTrue(shows(plain, "🔒 Verschlüsselte Nachricht – die Entschlüsselung fehlt in diesem Chat."))
        send(plain, "Hallo Bert")
        assertEquals("Hallo Bert", theirs().last().body)

        // Keys are stored only now, so the first screen ran without them and the second launch
        // reads them fresh.
        storeKeys()
        val secure = openFirstChat()
        waitUntil("decrypted") { shows(secure, "Geheim") }
        send(secure, "Streng geheim")
        val wire = theirs().last().body
        assertTrue(wire, wire.startsWith("SN-E2EE3:"))
        assertEquals("Streng geheim", E2eeCrypto.decrypt(wire, password, conv.id, chatKey))
    }

    /**
     * The long-press menu rows used here are: 0 reply, 1 react, 2 edit and 3 delete. Each effect
     * is checked both on screen and in bert's copy from the server.
     */
    @Test
    fun repliesEditsReactsAndDeletes() {
        start()
        val question = ChatApi.sendMessage(bert.token, conv.id, "Kommst du?")
        val chat = openFirstChat()
        waitUntil("received") { shows(chat, "Kommst du?") }

        press(chat, "Kommst du?")
        choose(0)
        assertEquals("Antwort auf: Kommst du?", text(chat, R.id.replyText))
        assertTrue(chat.findViewById<View>(R.id.replyBar).isShown)
        send(chat, "Ja")
        assertFalse(chat.findViewById<View>(R.id.replyBar).isShown)
        // The reply link is checked against the id that bert's first sendMessage returned.
        assertEquals(question.id, theirs().last().replyToId)

        press(chat, "Ja")
        choose(2)
        editText(dialog().window!!.decorView)!!.setText("Ja, gleich")
        choose()
        waitUntil("edited") { shows(chat, "Ja, gleich") }
        assertEquals("Ja, gleich", theirs().last().body)

        press(chat, "Kommst du?")
        choose(1)
        // The second choose picks row 0 of the reaction list, which the assertion expects to be a
        // thumbs up.
        choose(0)
        waitUntil("reacted") { row(chat, "Kommst du?").text(R.id.reactionsText) == "👍" }
        assertEquals("👍", theirs().first().reactions.single().emoji)

        press(chat, "Ja, gleich")
        choose(3)
        // Calling choose with no row taps the positive button and confirms the deletion.
        choose()
        // Compares the whole list of bodies, so the deleted row must be gone and not merely
        // changed.
        waitUntil("deleted") { rows(chat).map { it.text(R.id.bodyText) } == listOf("Kommst du?") }
        assertEquals(listOf("Kommst du?"), theirs().map { it.body })
    }

    /**
     * Menu row 0 opens the timer choices, and row 2 of those gives five minutes, as the banner
     * text and the 300 seconds reported to bert confirm.
     */
    @Test
    fun setsTheDisappearingTimer() {
        start()
        val chat = openFirstChat()
        click(chat, R.id.menuButton)
        choose(0)
        choose(2)
        waitUntil("timer set") { chat.findViewById<View>(R.id.disappearingBanner).isShown }
        assertEquals("⏱ Selbstlöschende Nachrichten: 5 Minuten", text(chat, R.id.disappearingBanner))
        assertEquals(300, ChatApi.messages(bert.token, conv.id).disappearingSeconds)
    }

    @Test
    @Config(shadows = [Microphone::class, Speaker::class])
    fun recordsSendsEncryptedVoiceThatTheOtherSidePlays() {
        // Keys are stored so the voice attachment is encrypted, and the record permission is
        // granted before the chat opens.
        start(keys = true)
        shadowOf(context).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val chat = openFirstChat()
        click(chat, R.id.micButton)
        assertTrue(chat.findViewById<View>(R.id.recordingText).isShown)
        // A 900-byte pattern is written into the recorder's file after the first mic tap, so the
        // upload can be compared byte for byte.
        val recorded = ByteArray(900) { (it % 251).toByte() }
        Microphone.file!!.writeBytes(recorded)
        // Advancing the main looper's clock by two seconds makes the sent label read 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        click(chat, R.id.micButton)
        val label = "🎤 Sprachnachricht · 0:02"
        waitUntil("voice sent") { shows(chat, label) }
        val voice = theirs().last()
        assertTrue(voice.attachmentEncrypted)
        // The downloaded attachment is ciphertext. It must open to the recorded bytes with the
        // password, the conversation id and the chat key together.
        val wire = ChatApi.downloadVoice(bert.token, voice.id)
        assertArrayEquals(recorded, E2eeCrypto.decryptBytes(wire, password, conv.id, chatKey))

        var played: ByteArray? = null
        // The provider runs when the player receives its data source. At that moment it reads the
        // single play_ file from the cache dir, which is the decrypted audio, and reports a
        // duration of 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider {
            played = context.cacheDir.listFiles()!!.single { it.name.startsWith("play_") }.readBytes()
            ShadowMediaPlayer.MediaInfo(2000, 0)
        }
        // Bert's session replaces anna's on the same device state. The keys stored for the
        // conversation stay, so his chat screen can decrypt the voice message.
        signIn(bert)
        val theirChat = openFirstChat()
        waitUntil("voice listed") { shows(theirChat, label) }
        row(theirChat, label).findViewById<View>(R.id.voicePlayButton).performClick()
        // The player is a field of ChatActivity that is set once playback begins, so the test
        // polls it until it is not null.
        waitUntil("playing") { theirChat.player != null }
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(theirChat.player).state)
        assertArrayEquals(recorded, played)
    }

    /**
     * Menu row 1 blocks the contact and choose confirms it. The screen then finishes, starts the
     * main screen, and the server lists bert as blocked for anna.
     */
    @Test
    fun blocksFromTheChat() {
        start()
        val chat = openFirstChat()
        click(chat, R.id.menuButton)
        choose(1)
        choose()
        waitUntil("blocked") { chat.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        assertEquals(listOf("bert"), ChatApi.blockedUsers(anna.token).map { it.username })
    }
}
