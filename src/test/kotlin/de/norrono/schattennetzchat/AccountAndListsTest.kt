/*
 * Robolectric tests that set up users and their links directly through ChatApi and helpers such as
 * register, connect and signIn. They then launch a screen and drive it with clicks and typing.
 * waitUntil waits for the coroutine-backed loads to land before the test asserts. The checks cover
 * both what the screen shows and what the server now holds, read back through ChatApi. Started
 * activities are inspected as intents, and the intents are never launched unless a test builds
 * them itself.
 */
package de.norrono.schattennetzchat

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.AuthResult
import de.norrono.schattennetzchat.ui.ChatActivity
import de.norrono.schattennetzchat.ui.CodeActivity
import de.norrono.schattennetzchat.ui.ContactProfileActivity
import de.norrono.schattennetzchat.ui.ContactsActivity
import de.norrono.schattennetzchat.ui.LoginActivity
import de.norrono.schattennetzchat.ui.MainActivity
import de.norrono.schattennetzchat.ui.MessageRequestsActivity
import de.norrono.schattennetzchat.ui.RegisterActivity
import de.norrono.schattennetzchat.ui.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Splash, login and register rules, and the lists: chats, contacts, contact profile, requests. */
class AccountAndListsTest : AppTest() {
    /**
     * Maps each laid-out row by its usernameText. Only children that are laid out count, and if
     * two rows share a name, the later one wins.
     */
    private fun rows(list: RecyclerView): Map<String, View> = layOut(list).let { l ->
        (0 until l.childCount).map(l::getChildAt).associateBy { it.findViewById<TextView>(R.id.usernameText).text.toString() }
    }

    /**
     * Peeks without consuming, so repeated calls return the same intent. nextStartedActivity, used
     * elsewhere, removes it.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).peekNextStartedActivity()

    /**
     * isShown is true only if the view and all of its ancestors are visible and attached.
     */
    private fun shown(activity: Activity, id: Int) = activity.findViewById<View>(id).isShown

    /**
     * Reads the block list from the server, so it checks stored state rather than the UI.
     */
    private fun blocked(user: AuthResult) = ChatApi.blockedUsers(user.token).map { it.username }

    @Test
    fun splashOpensTheChatsWhenLoggedIn() {
        signIn(register("nora"))
        val splash = launch(SplashActivity::class.java).get()
        // Advances the main looper's clock by 1100 ms so the splash's delayed start runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals(MainActivity::class.java.name, started(splash)!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loginRefusesAnEmptyFieldAndStoresTheSession() {
        register("nora")
        val login = launch(LoginActivity::class.java).get()
        type(login, R.id.loginInput, "nora")
        // Without idling: an error that is already shown and an enabled button mean no request ran.
        login.findViewById<View>(R.id.loginButton).performClick()
        assertEquals("Bitte Benutzername oder E-Mail und Passwort eingeben.", text(login, R.id.errorText))
        assertTrue(shown(login, R.id.errorText) && login.findViewById<View>(R.id.loginButton).isEnabled)
        // After idling, no activity started and no session was stored, which confirms the check
        // ran locally.
        idle()
        assertNull(started(login))
        assertFalse(SessionManager(context).isLoggedIn())

        type(login, R.id.passwordInput, "passwort123")
        click(login, R.id.loginButton)
        waitUntil("logged in") { started(login) != null }
        assertEquals(MainActivity::class.java.name, started(login)!!.component!!.className)
        assertEquals("nora", SessionManager(context).username)
        assertTrue(SessionManager(context).isLoggedIn())
        assertFalse(shown(login, R.id.errorText))
    }

    @Test
    fun registerShowsTheServersRefusal() {
        val register = launch(RegisterActivity::class.java).get()
        type(register, R.id.usernameInput, "nora")
        type(register, R.id.emailInput, "nora@example.org")
        type(register, R.id.passwordInput, "passwort123")
        // The confirmation differs by one character. RegisterActivity does not compare the two, so
        // the refusal asserted below comes from the server.
        type(register, R.id.passwordConfirmationInput, "passwort124")
        click(register, R.id.registerButton)
        // Waiting for the button to be enabled again as well means the request's finally block has
        // run.
        waitUntil("refused") { shown(register, R.id.errorText) && register.findViewById<View>(R.id.registerButton).isEnabled }
        assertEquals("Die Passwörter stimmen nicht überein.", text(register, R.id.errorText))
        assertNull(started(register))
        assertFalse(SessionManager(context).isLoggedIn())
    }

    @Test
    fun chatsAreListedSearchedAndRequestsCounted() {
        val nora = register("nora")
        val anna = register("anna")
        val annaChat = connect(anna, nora)
        connect(nora, register("bert"))
        ChatApi.sendMessage(anna.token, annaChat.id, "Treffen morgen?")
        // Carl only starts by code, which creates a pending request for nora. It is counted on the
        // requests button and is not listed among the two chats.
        ChatApi.startByCode(register("carl").token, codeOf(nora))
        signIn(nora)

        val main = launch(MainActivity::class.java).get()
        val list = main.findViewById<RecyclerView>(R.id.conversationsList)
        waitUntil("chats listed") { list.adapter!!.itemCount == 2 }
        val annaRow = rows(list).getValue("anna")
        assertEquals("Treffen morgen?", annaRow.findViewById<TextView>(R.id.messageText).text.toString())
        assertEquals(setOf("anna", "bert"), rows(list).keys)
        assertEquals("🔔 1 neue Nachrichtenanfrage", text(main, R.id.requestsButton))
        assertTrue(shown(main, R.id.requestsButton))

        // The padded, upper-case query still matches bert, so the search trims and ignores case.
        // The next query, "morgen", matches anna's last message text.
        type(main, R.id.searchInput, " BER ")
        assertEquals(setOf("bert"), rows(list).keys)
        type(main, R.id.searchInput, "morgen")
        assertEquals(setOf("anna"), rows(list).keys)
        type(main, R.id.searchInput, "zora")
        assertTrue(rows(list).isEmpty() && shown(main, R.id.emptyChatsText))

        click(main, R.id.requestsButton)
        assertEquals(MessageRequestsActivity::class.java.name, started(main)!!.component!!.className)
    }

    @Test
    fun blockingAContactFromTheChatsRemovesIt() {
        val nora = register("nora")
        connect(nora, register("anna"))
        connect(nora, register("bert"))
        signIn(nora)

        val main = launch(MainActivity::class.java).get()
        val contacts = main.findViewById<RecyclerView>(R.id.contactsList)
        val chats = main.findViewById<RecyclerView>(R.id.conversationsList)
        waitUntil("contacts listed") { contacts.adapter!!.itemCount == 2 }
        rows(contacts).getValue("anna").findViewById<View>(R.id.blockButton).performClick()
        // Runs the click's posted work before choose is called.
        idle()
        choose()
        waitUntil("anna removed") { contacts.adapter!!.itemCount == 1 }
        assertEquals(setOf("bert"), rows(contacts).keys)
        // Blocking anna also drops her chat from the conversations list.
        assertEquals(setOf("bert"), rows(chats).keys)
        assertEquals(listOf("anna"), blocked(nora))
    }

    @Test
    fun contactsOpenTheirChatOrTheCodeScreen() {
        val nora = register("nora")
        val bert = register("bert")
        connect(nora, bert)
        val annaChat = connect(nora, register("anna"))
        // After bert rotates his key, his row asks for the current key, and tapping it opens
        // CodeActivity instead of a chat.
        ChatApi.rotateKey(bert.token)
        signIn(nora)

        val screen = launch(ContactsActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.contactsList)
        waitUntil("contacts listed") { list.adapter!!.itemCount == 2 }
        val bertRow = rows(list).getValue("bert")
        assertTrue(bertRow.findViewById<TextView>(R.id.subtitleText).text.startsWith("Aktueller Chat-Key erforderlich"))

        rows(list).getValue("anna").performClick()
        // nextStartedActivity consumes the intent, so the later call returns the intent started by
        // the next click.
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(annaChat.id, chat.getLongExtra("conversation_id", 0))
        assertEquals("anna", chat.getStringExtra("contact_name"))

        bertRow.performClick()
        assertEquals(CodeActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }

    @Test
    fun contactProfileShowsTheTextsAndBlocks() {
        val nora = register("nora")
        val anna = register("anna")
        connect(nora, anna)
        ChatApi.updateProfile(anna.token, "Immer unterwegs", "Ich fotografiere Brücken.", "📷")
        signIn(nora)

        val chat = openFirstChat()
        click(chat, R.id.contactProfileButton)
        val intent = shadowOf(chat).nextStartedActivity
        assertEquals(ContactProfileActivity::class.java.name, intent.component!!.className)
        // Launches the profile with the exact intent the chat produced, so its extras are tested
        // as sent.
        val profile = launch(ContactProfileActivity::class.java, intent).get()
        waitUntil("profile loaded") { text(profile, R.id.usernameText) == "anna" }
        assertEquals("Immer unterwegs", text(profile, R.id.shortText))
        assertEquals("Ich fotografiere Brücken.", text(profile, R.id.longText))
        assertEquals("📷", text(profile, R.id.statusEmojiText))
        assertFalse(shown(profile, R.id.noProfileText))

        click(profile, R.id.blockButton)
        choose()
        waitUntil("blocked") { started(profile) != null }
        assertEquals(MainActivity::class.java.name, started(profile)!!.component!!.className)
        assertTrue(profile.isFinishing)
        assertEquals(listOf("anna"), blocked(nora))
    }

    @Test
    fun requestsAreAcceptedDeclinedAndBlocked() {
        val nora = register("nora")
        val (anna, bert, carl) = listOf("anna", "bert", "carl").map(::register)
        // Three requests reach nora. Only anna's conversation is kept, to compare with the chat
        // that accepting opens.
        val annaChat = ChatApi.startByCode(anna.token, codeOf(nora))
        listOf(bert, carl).forEach { ChatApi.startByCode(it.token, codeOf(nora)) }
        signIn(nora)

        val screen = launch(MessageRequestsActivity::class.java).get()
        val list = screen.findViewById<RecyclerView>(R.id.requestsList)
        waitUntil("requests listed") { list.adapter!!.itemCount == 3 }

        rows(list).getValue("anna").findViewById<View>(R.id.acceptButton).performClick()
        // Waits for both the opened chat and the reload that removes anna's row.
        waitUntil("accepted") { started(screen) != null && list.adapter!!.itemCount == 2 }
        val chat = shadowOf(screen).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals(annaChat.id, chat.getLongExtra("conversation_id", 0))
        ChatApi.sendMessage(nora.token, annaChat.id, "Hallo Anna")
        ChatApi.sendMessage(anna.token, annaChat.id, "Hallo Nora")
        // After acceptance, both sides can send, and anna sees both messages in order.
        assertEquals(listOf("Hallo Anna", "Hallo Nora"), ChatApi.messages(anna.token, annaChat.id).messages.map { it.body })

        rows(list).getValue("bert").findViewById<View>(R.id.declineButton).performClick()
        waitUntil("declined") { list.adapter!!.itemCount == 1 }
        // Bert's side sees the decline as the conversation's requestStatus.
        assertEquals("declined", ChatApi.conversations(bert.token).single().requestStatus)

        rows(list).getValue("carl").findViewById<View>(R.id.blockButton).performClick()
        idle()
        choose()
        waitUntil("blocked") { list.adapter!!.itemCount == 0 && shown(screen, R.id.emptyText) }
        assertEquals(listOf("carl"), blocked(nora))
        // Null because the accept intent was consumed above, and neither decline nor block starts
        // an activity.
        assertNull(started(screen))
    }

    @Test
    fun anEndedSessionLeadsBackToTheLogin() {
        val nora = register("nora")
        connect(nora, register("anna"))
        signIn(nora)
        val chat = openFirstChat()
        // Ends nora's token on the server while the app still holds it locally.
        ChatApi.logout(nora.token)
        // The chat's next sync is refused for the ended session.
        waitUntil("sent to login") { started(chat) != null }
        assertEquals(LoginActivity::class.java.name, started(chat)!!.component!!.className)
        // The stored session is cleared as well as the screen being left.
        assertFalse(SessionManager(context).isLoggedIn())
        assertTrue(chat.isFinishing)
    }
}
