/*
 * Sets up a four-entry bottom bar in any activity and, while that activity is started, sends
 * periodic heartbeats for a logged-in session. Each entry pairs a view id, a target and the
 * activity it opens. Only the entry matching the active target is marked selected, and clicking it
 * does nothing. The heartbeat loop checks the login state before each call, so logging in or out
 * takes effect within one 15-second interval. A helper shortens long timestamp strings to their
 * hour and minute.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import de.norrono.schattennetzchat.BuildConfig
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.auth.InstallationManager
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

fun AppCompatActivity.setupBottomNavigation(active: NavTarget) {
    val targets = listOf(
        Triple(R.id.navChats, NavTarget.CHATS, MainActivity::class.java),
        Triple(R.id.navContacts, NavTarget.CONTACTS, ContactsActivity::class.java),
        Triple(R.id.navCode, NavTarget.CODE, CodeActivity::class.java),
        Triple(R.id.navProfile, NavTarget.PROFILE, ProfileActivity::class.java),
    )
    // The safe call skips any entry whose view id is missing from the current layout.
    targets.forEach { (id, target, cls) ->
        findViewById<TextView>(id)?.apply {
            isSelected = target == active
            setOnClickListener {
                if (target != active) {
                    // The reorder flag brings an existing instance of the target activity forward
                    // instead of stacking a new copy.
                    startActivity(
                        Intent(this@setupBottomNavigation, cls)
                            .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    )
                }
            }
        }
    }

    lifecycleScope.launch {
        // The loop is cancelled when the activity drops below STARTED and restarts on the next
        // start, so heartbeats stop in the background.
        repeatOnLifecycle(Lifecycle.State.STARTED) {
            val session = SessionManager(this@setupBottomNavigation)
            val installation = InstallationManager(this@setupBottomNavigation)
            while (coroutineContext.isActive) {
                if (session.isLoggedIn()) {
                    try {
                        // The network call runs off the main thread.
                        withContext(Dispatchers.IO) {
                            ChatApi.heartbeat(session.token, installation.installationId, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
                        }
                    } catch (_: Exception) {
                        // Fehler beim Heartbeat werden ignoriert.
                    }
                }
                // The wait also follows a logged-out check or a failed call. Being cancellable, it
                // ends the loop promptly when the lifecycle stops.
                delay(15_000)
            }
        }
    }
}

/**
 * Inputs of 16 or more characters return characters 11 to 15, so "YYYY-MM-DDTHH:MM:SS" gives
 * "HH:MM". Shorter strings are returned unchanged.
 */
fun shortTime(value: String): String = if (value.length >= 16) value.substring(11, 16) else value
