/*
 * Checks the profile screen, the tutorial, bottom navigation and presence. Each change anna makes
 * in the UI is confirmed by reading it back through ben's API calls. Saves finish asynchronously,
 * so tests wait on the toast each save shows before checking the server. Started activities are
 * taken from Robolectric's shadow queue, which hands out each intent once. The image picker is
 * answered with a registered content stream.
 */
package de.norrono.schattennetzchat

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatSettings
import de.norrono.schattennetzchat.ui.CodeActivity
import de.norrono.schattennetzchat.ui.ContactsActivity
import de.norrono.schattennetzchat.ui.LoginActivity
import de.norrono.schattennetzchat.ui.MainActivity
import de.norrono.schattennetzchat.ui.ProfileActivity
import de.norrono.schattennetzchat.ui.TutorialActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The own profile, the tutorial, the bottom bar and the heartbeat, as the other side sees them. */
class ProfileAndNavigationTest : AppTest() {
    /**
     * Polls Robolectric's toast record, since a toast appears only after its request completes.
     */
    private fun waitForToast(text: String) = waitUntil(text) { ShadowToast.showedToast(text) }

    /**
     * Takes the next started intent off the queue, so a second call returns the one after it or
     * null.
     */
    private fun started(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun profileTextsPrivacyAndImageReachTheContact() {
        val anna = register("anna")
        val ben = register("ben")
        val chat = connect(anna, ben).id
        signIn(anna)
        val profile = launch(ProfileActivity::class.java).get()
        waitUntil("profile loaded") { text(profile, R.id.chatCodeText) == codeOf(anna) }

        // 101 characters is one over the 100 limit. The save is refused on the screen, so ben
        // still sees an empty long text even though that field was valid.
        type(profile, R.id.shortTextInput, "x".repeat(101))
        type(profile, R.id.longTextInput, "Ich mag Berge.")
        click(profile, R.id.saveProfileButton)
        assertEquals("Höchstens 100 Zeichen", profile.findViewById<EditText>(R.id.shortTextInput).error)
        assertEquals("", ChatApi.contactProfile(ben.token, chat).longText)

        type(profile, R.id.shortTextInput, "Unterwegs")
        type(profile, R.id.statusEmojiInput, "🙂")
        click(profile, R.id.saveProfileButton)
        waitForToast("Profil gespeichert")
        val seen = ChatApi.contactProfile(ben.token, chat)
        assertEquals(listOf("Unterwegs", "Ich mag Berge.", "🙂"), listOf(seen.shortText, seen.longText, seen.statusEmoji))

        // Four clicks flip three switches and pick the online-only option. The result is compared
        // as a whole ChatSettings, and ben then gets an empty status emoji.
        listOf(R.id.deliverySwitch, R.id.readSwitch, R.id.statusVisibleSwitch, R.id.presenceOnlineOnlyRadio).forEach { click(profile, it) }
        click(profile, R.id.savePrivacyButton)
        waitForToast("Status- und Privatsphäre-Einstellungen gespeichert")
        assertEquals(ChatSettings(false, false, false, true, "online_only"), ChatApi.me(anna.token).settings)
        assertEquals("", ChatApi.contactProfile(ben.token, chat).statusEmoji)

        // A 4x4 red PNG is encoded in the test, so the exact uploaded bytes can be compared with
        // what ben downloads.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        val picked = Uri.parse("content://de.norrono.test.picker/image/1")
        // The content resolver serves these bytes for the URI that the picker result returns.
        shadowOf(profile.contentResolver).registerInputStream(picked, ByteArrayInputStream(png))
        click(profile, R.id.chooseImageButton)
        val picker = shadowOf(profile).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, Intent().setData(picked))
        waitForToast("Profilbild hochgeladen")
        assertArrayEquals(png, ChatApi.downloadProfileImage(ben.token, anna.user.id))
        waitUntil("image shown") { profile.findViewById<View>(R.id.profileImage).isShown }

        // Deleting needs confirmation. Afterwards ben gets no image, and the screen falls back to
        // the avatar text.
        click(profile, R.id.deleteImageButton)
        choose()
        waitForToast("Profilbild gelöscht")
        assertNull(ChatApi.downloadProfileImage(ben.token, anna.user.id))
        assertTrue(profile.findViewById<View>(R.id.profileAvatarText).isShown)
    }

    @Test
    fun profileUnblocksRotatesTheCodeAndLogsOut() {
        val anna = register("anna")
        val ben = register("ben")
        // Ben is blocked through the API before the screen opens, so the blocked list loads
        // exactly one row.
        ChatApi.blockUser(anna.token, ChatApi.me(ben.token).profile)
        signIn(anna)
        val profile = launch(ProfileActivity::class.java).get()
        val blocked = profile.findViewById<RecyclerView>(R.id.blockedList)
        waitUntil("blocked user listed") { blocked.adapter!!.itemCount == 1 }
        val row = layOut(blocked).getChildAt(0)
        assertEquals("ben", row.findViewById<TextView>(R.id.usernameText).text.toString())
        row.findViewById<View>(R.id.unblockButton).performClick()
        choose()
        waitUntil("unblocked") { profile.findViewById<View>(R.id.blockedEmptyText).isShown }
        assertEquals(emptyList<Any>(), ChatApi.blockedUsers(anna.token))

        // After the confirmed rotation, the shown code must equal the server's current code and
        // differ from the old one.
        val oldCode = text(profile, R.id.chatCodeText)
        click(profile, R.id.rotateKeyButton)
        choose()
        waitUntil("new code shown") { text(profile, R.id.chatCodeText) != oldCode }
        assertEquals(codeOf(anna), text(profile, R.id.chatCodeText))
        assertNotEquals(oldCode, codeOf(anna))

        // Peek waits without taking the intent off the queue. The test then checks the login
        // screen, the cleared session, and that the old token is refused.
        click(profile, R.id.logoutButton)
        waitUntil("back to login") { shadowOf(profile).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, started(profile)!!.component!!.className)
        assertFalse(SessionManager(context).isLoggedIn())
        assertThrows(Exception::class.java) { ChatApi.me(anna.token) }
    }

    @Test
    fun tutorialIsShownOncePerUser() {
        val anna = register("anna")
        val ben = register("ben")
        // Saves only the session and does not mark the tutorial as seen, unlike signIn, so the
        // main screen starts the tutorial.
        SessionManager(context).save(anna.token, anna.user)
        val first = launch(MainActivity::class.java).get()
        val tutorial = launch(TutorialActivity::class.java, started(first)!!).get()
        // Nine taps reach the last page, whose button reads LOSLEGEN, and one more tap finishes
        // the tutorial.
        repeat(9) { click(tutorial, R.id.nextButton) }
        assertEquals("LOSLEGEN", text(tutorial, R.id.nextButton))
        click(tutorial, R.id.nextButton)
        assertTrue(tutorial.isFinishing)

        // Completion is remembered per user: anna's next main screen starts nothing, while ben
        // still gets the tutorial.
        assertNull(started(launch(MainActivity::class.java).get()))

        SessionManager(context).save(ben.token, ben.user)
        val forBen = started(launch(MainActivity::class.java).get())!!
        assertEquals(TutorialActivity::class.java.name, forBen.component!!.className)
    }

    @Test
    fun bottomBarSwitchesScreensAndHeartbeatShowsOnline() {
        val anna = register("anna")
        val ben = register("ben")
        connect(anna, ben)
        // Anna's status starts as unknown for ben. Opening the main screen as anna turns it
        // online, as seen through both contacts and conversations.
        assertEquals("unknown", ChatApi.contacts(ben.token).single().appStatus)
        signIn(anna)
        val main = launch(MainActivity::class.java).get()
        waitUntil("heartbeat") { ChatApi.contacts(ben.token).single().appStatus == "online" }
        assertEquals("online", ChatApi.conversations(ben.token).single().other.appStatus)

        // Clicks a bottom-bar item and returns the intent it started. The intent must carry
        // REORDER_TO_FRONT, so a screen that already exists is brought forward instead of stacked.
        fun tap(activity: Activity, id: Int): Intent {
            click(activity, id)
            return started(activity)!!.also { assertTrue(it.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0) }
        }
        val toContacts = tap(main, R.id.navContacts)
        assertEquals(ContactsActivity::class.java.name, toContacts.component!!.className)
        assertEquals(CodeActivity::class.java.name, tap(main, R.id.navCode).component!!.className)
        assertEquals(ProfileActivity::class.java.name, tap(main, R.id.navProfile).component!!.className)
        // The contacts screen is launched from its own intent, to check that its bar leads back to
        // the chats.
        val contacts = launch(ContactsActivity::class.java, toContacts).get()
        assertEquals(MainActivity::class.java.name, tap(contacts, R.id.navChats).component!!.className)
    }
}
