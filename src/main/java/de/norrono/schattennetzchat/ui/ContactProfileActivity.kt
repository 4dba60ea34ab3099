/*
 * Shows one contact's profile, chosen by the conversation id passed in the intent.
 * ChatApi.contactProfile runs on the IO dispatcher, its result is stored in identity, and
 * showIdentity binds it to the views. The initial load and the periodic refresh share the loading
 * flag, so only one request runs at a time. Blocking acts on the stored identity and is possible
 * only after a load succeeds. Errors whose message contains "Sitzung" clear the session and go to
 * login; other errors are shown in errorText.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.databinding.ActivityContactProfileBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactProfileActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContactProfileBinding
    private lateinit var session: SessionManager
    /**
     * Stays 0 when the extra is missing; onCreate closes the screen for any value below 1.
     */
    private var conversationId = 0L
    /**
     * Null until the first successful load, so confirmBlock does nothing before then.
     */
    private var identity: ChatIdentity? = null
    /**
     * Read and written only on the main thread, because lifecycleScope coroutines resume on the
     * main dispatcher.
     */
    private var loading = false

    private val handler = Handler(Looper.getMainLooper())

    // Reloads the profile silently every 15 seconds while the screen is visible.
    private val refreshTask = object : Runnable {
        override fun run() {
            loadProfile(silent = true)
            // The task reschedules itself, so the chain stops only when onPause removes the
            // pending callback.
            handler.postDelayed(this, 15_000L)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        // Checked before the extras are read; goToLogin also finishes this activity.
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }

        conversationId = intent.getLongExtra(EXTRA_CONVERSATION_ID, 0L)
        if (conversationId < 1L) {
            finish()
            return
        }

        binding.backButton.setOnClickListener { finish() }
        // Like the back button, this just returns to the previous screen, which is expected to be
        // the chat.
        binding.openChatButton.setOnClickListener { finish() }
        binding.blockButton.setOnClickListener { confirmBlock() }

        // onResume posts the refresh right after this. The request started here usually still
        // holds loading, so that first refresh returns early and the next attempt comes 15 seconds
        // later.
        loadProfile(silent = false)
    }

    override fun onResume() {
        super.onResume()
        // Removing first keeps a single pending chain when onResume runs again.
        handler.removeCallbacks(refreshTask)
        handler.post(refreshTask)
    }

    override fun onPause() {
        handler.removeCallbacks(refreshTask)
        super.onPause()
    }

    private fun loadProfile(silent: Boolean) {
        // A skipped call is not queued; the next attempt is the following refresh tick.
        if (loading) return
        loading = true
        lifecycleScope.launch {
            try {
                val profile = withContext(Dispatchers.IO) {
                    ChatApi.contactProfile(session.token, conversationId)
                }
                identity = profile
                showIdentity(profile)
                binding.errorText.isVisible = false
            } catch (exception: Exception) {
                // Failed background refreshes stay silent and leave the last profile on screen;
                // errorText is hidden again only after a successful load.
                if (!silent) handleError(exception)
            } finally {
                // Reset even on failure, so the next tick can retry.
                loading = false
            }
        }
    }

    private fun showIdentity(profile: ChatIdentity) {
        binding.usernameText.text = profile.username
        binding.presenceText.text = profile.presenceText
        // For example, appStatus "online" gives the online color, "possibly_uninstalled" gives the
        // danger color, and any other value gives the secondary text color.
        binding.presenceText.setTextColor(
            ContextCompat.getColor(
                this,
                when (profile.appStatus) {
                    "online" -> R.color.online
                    "possibly_uninstalled" -> R.color.danger
                    else -> R.color.text_secondary
                },
            ),
        )
        binding.statusEmojiText.text = profile.statusEmoji
        binding.statusEmojiText.isVisible = profile.statusEmoji.isNotBlank()
        binding.shortText.text = profile.shortText
        binding.shortText.isVisible = profile.shortText.isNotBlank()
        binding.longText.text = profile.longText
        binding.longText.isVisible = profile.longText.isNotBlank()
        binding.noProfileText.isVisible = profile.shortText.isBlank() && profile.longText.isBlank()
        binding.emailText.text = if (profile.email.isBlank()) {
            "Keine E-Mail-Adresse sichtbar"
        } else {
            "E-Mail: ${profile.email}"
        }
        // Compared in lower case, so "ADMIN" also shows Administrator; unknown roles show
        // Benutzer.
        binding.roleText.text = "Kontotyp: " + when (profile.role.lowercase()) {
            "admin" -> "Administrator"
            "moderator" -> "Moderator"
            else -> "Benutzer"
        }
        binding.installWarning.isVisible = profile.appStatus == "possibly_uninstalled"
        ProfileImageLoader.load(lifecycleScope, session.token, profile, binding.profileImage, binding.avatarText)
    }

    private fun confirmBlock() {
        // The profile captured here is the one blocked, even if a refresh replaces identity while
        // the dialog is open.
        val target = identity ?: return
        AlertDialog.Builder(this)
            .setTitle("${target.username} blockieren?")
            .setMessage("Der Benutzer kann dir danach keine Nachrichten mehr senden.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("BLOCKIEREN") { _, _ -> block(target) }
            .show()
    }

    private fun block(target: ChatIdentity) {
        // Prevents a second block request; the button is enabled again only on failure.
        binding.blockButton.isEnabled = false
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { ChatApi.blockUser(session.token, target) }
                Toast.makeText(this@ContactProfileActivity, "Benutzer wurde blockiert", Toast.LENGTH_SHORT).show()
                startActivity(
                    Intent(this@ContactProfileActivity, MainActivity::class.java).apply {
                        // Returns to an existing MainActivity and removes the activities above it,
                        // rather than starting a new instance.
                        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    },
                )
                finish()
            } catch (exception: Exception) {
                handleError(exception)
                binding.blockButton.isEnabled = true
            }
        }
    }

    private fun handleError(exception: Exception) {
        val message = exception.message ?: "Kontaktprofil konnte nicht geladen werden."
        // A session failure is recognised only by this word in the message text, in any letter
        // case.
        if (message.contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
        } else {
            binding.errorText.text = message
            binding.errorText.isVisible = true
        }
    }

    private fun goToLogin() {
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                // Clears the whole task, so Back cannot return to this screen after logout.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
        finish()
    }

    companion object {
        const val EXTRA_CONVERSATION_ID = "conversation_id"
    }
}
