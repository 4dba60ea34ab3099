package de.norrono.schattennetzchat

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.AuthResult
import de.norrono.schattennetzchat.model.Conversation
import de.norrono.schattennetzchat.ui.ChatActivity
import de.norrono.schattennetzchat.ui.MainActivity
import de.norrono.schattennetzchat.ui.TutorialActivity
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Shared steps of the screen tests: a clean chat server stand-in, users, a stored session, and
 * waiting on the main looper while requests run on the IO dispatcher.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val context: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun cleanBackend() {
        TestBackend.reset()
    }

    protected fun register(name: String): AuthResult =
        ChatApi.register(name, "$name@example.org", "passwort123", "passwort123")

    /** Stores the session as the login screen does; the tutorial counts as seen. */
    protected fun signIn(user: AuthResult) {
        SessionManager(context).save(user.token, user.user)
        TutorialActivity.markCompleted(context, user.user.username)
    }

    protected fun codeOf(user: AuthResult): String = ChatApi.me(user.token).profile.chatCode

    /** a starts a chat with b's code and b accepts the request; returns a's conversation. */
    protected fun connect(a: AuthResult, b: AuthResult): Conversation {
        val conversation = ChatApi.startByCode(a.token, codeOf(b))
        ChatApi.requestAction(b.token, ChatApi.requests(b.token).single().id, "accept")
        return conversation
    }

    protected fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(context, type)).setup()

    /** Opens the first chat of the chats list as a user would, and returns the chat screen. */
    protected fun openFirstChat(): ChatActivity {
        val main = launch(MainActivity::class.java).get()
        val list = main.findViewById<RecyclerView>(R.id.conversationsList)
        waitUntil("chats listed") { list.adapter!!.itemCount > 0 }
        layOut(list).getChildAt(0).performClick()
        return launch(ChatActivity::class.java, shadowOf(main).nextStartedActivity).get()
    }

    /** Runs the main looper, and its clock, until the condition holds. */
    protected fun waitUntil(what: String, seconds: Long = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for: $what")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun <T : RecyclerView> layOut(list: T): T {
        list.measure(1080, 4000)
        list.layout(0, 0, 1080, 4000)
        return list
    }

    protected fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    protected fun type(activity: Activity, id: Int, value: String) = activity.findViewById<TextView>(id).setText(value)

    protected fun click(activity: Activity, id: Int) {
        activity.findViewById<android.view.View>(id).performClick()
        idle()
    }

    protected fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps a row of the latest list dialog, or its positive button when row is null. */
    protected fun choose(row: Int? = null) {
        if (row == null) dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        else dialog().listView.performItemClick(null, row, row.toLong())
        idle()
    }
}
