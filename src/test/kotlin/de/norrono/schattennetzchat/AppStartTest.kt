/*
 * Walks a fresh install through its start screens with no stored session. The splash leads to
 * login, the register link leads to registration, and a successful registration leads to the
 * chats. Each next screen is built from the intent the previous one started, using
 * Robolectric.buildActivity, so the real extras and flags are carried along. The test finishes by
 * checking the stored session and the empty chats hint for the new user.
 */
package de.norrono.schattennetzchat

import android.widget.TextView
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.ui.LoginActivity
import de.norrono.schattennetzchat.ui.MainActivity
import de.norrono.schattennetzchat.ui.RegisterActivity
import de.norrono.schattennetzchat.ui.SplashActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The start: from the launcher's splash through login and registration into the chats. */
class AppStartTest : AppTest() {
    @Test
    fun splashLeadsThroughRegistrationIntoTheChats() {
        val splash = launch(SplashActivity::class.java).get()
        // Advances the clock by 1100 ms so the splash's delayed start to login runs.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        val toLogin = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, toLogin.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, toLogin).setup().get()
        click(login, R.id.registerLink)
        val register = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        type(register, R.id.usernameInput, "nora")
        type(register, R.id.emailInput, "nora@example.org")
        type(register, R.id.passwordInput, "passwort123")
        type(register, R.id.passwordConfirmationInput, "passwort123")
        click(register, R.id.registerButton)
        // Peeks so the intent stays queued for the MainActivity build below.
        waitUntil("registered") { shadowOf(register).peekNextStartedActivity() != null }
        assertTrue(SessionManager(context).isLoggedIn())

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(register).nextStartedActivity).setup().get()
        // Waits until the stored chatCode starts with "SN-", which this test uses as its sign that
        // the chats screen has loaded.
        waitUntil("chats loaded") { SessionManager(context).chatCode.startsWith("SN-") }
        assertEquals("nora", SessionManager(context).username)
        // A newly registered user has no chats, so the empty hint is visible.
        assertTrue(main.findViewById<TextView>(R.id.emptyChatsText).isShown)
    }
}
