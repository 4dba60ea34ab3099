/*
 * Runs the signed-in user's profile screen. It first shows the data stored in the session, then
 * fetches the profile, privacy settings and blocked users on each resume and fills the views.
 * Every server action (saving texts, uploading or deleting the image, saving privacy, renewing the
 * contact code, unblocking, logging out) runs in lifecycleScope, makes its call on Dispatchers.IO
 * and updates views back on the main thread. Boolean flags and disabled buttons keep each kind of
 * action from running twice at once. currentProfile holds the last profile the server returned and
 * decides which image buttons are enabled; failures all go through handleError.
 */
package de.norrono.schattennetzchat.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.databinding.ActivityProfileBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import de.norrono.schattennetzchat.model.ChatSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate before the login check, so it exists even when the activity finishes
     * right away for a logged-out user.
     */
    lateinit var session: SessionManager
    private lateinit var binding: ActivityProfileBinding
    private lateinit var blockedAdapter: BlockedUserAdapter
    /**
     * Stays null until a load or save succeeds; while it is null confirmDeleteImage does nothing
     * and the delete button stays disabled.
     */
    private var currentProfile: ChatIdentity? = null
    /**
     * These flags are only read and written on the main thread, because each coroutine returns
     * there after withContext, so a plain var is enough to reject a second tap.
     */
    private var loadingProfile = false
    private var savingProfile = false
    private var savingPrivacy = false
    private var changingImage = false

    /**
     * Registered as a field initializer so it exists before the activity starts; the uri is null
     * when the user leaves the picker without choosing.
     */
    private val imagePicker: ActivityResultLauncher<String> = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) uploadSelectedImage(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityProfileBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Everything after this check, including blockedAdapter, is set up only for a logged-in
        // user; a logged-out start leaves those fields uninitialized.
        session = SessionManager(this)
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }
        setupBottomNavigation(NavTarget.PROFILE)
        blockedAdapter = BlockedUserAdapter(::confirmUnblock)
        binding.blockedList.layoutManager = LinearLayoutManager(this)
        binding.blockedList.adapter = blockedAdapter
        binding.blockedList.isNestedScrollingEnabled = false

        showStoredData()

        binding.copyCodeButton.setOnClickListener { copyCode() }
        binding.rotateKeyButton.setOnClickListener { confirmRotateKey() }
        binding.saveProfileButton.setOnClickListener { savePublicProfile() }
        binding.chooseImageButton.setOnClickListener { imagePicker.launch("image/*") }
        binding.deleteImageButton.setOnClickListener { confirmDeleteImage() }
        binding.savePrivacyButton.setOnClickListener { savePrivacySettings() }
        binding.tutorialButton.setOnClickListener {
            startActivity(Intent(this, TutorialActivity::class.java).putExtra(TutorialActivity.EXTRA_USERNAME, session.username))
        }
        binding.logoutButton.setOnClickListener { logout() }
    }

    override fun onResume() {
        super.onResume()
        // Both checks stop loadProfile from touching blockedAdapter when onCreate redirected to
        // login without setting it up.
        if (::session.isInitialized && session.isLoggedIn()) loadProfile()
    }

    private fun showStoredData() {
        binding.usernameText.text = session.username
        binding.emailText.text = session.email
        binding.chatCodeText.text = session.chatCode.ifBlank { "Wird geladen …" }
        // Shows the uppercased first character as a fallback avatar, e.g. "anna" gives "A"; an
        // empty username gives "?".
        binding.profileAvatarText.text = session.username.take(1).uppercase().ifBlank { "?" }
    }

    private fun loadProfile() {
        // Skips the call if a load is already running, which also means the reload after an
        // unblock is dropped while a load started by onResume is still in progress.
        if (loadingProfile) return
        loadingProfile = true
        lifecycleScope.launch {
            try {
                val me = withContext(Dispatchers.IO) { fetchMe(this@ProfileActivity) }
                // The session is updated first because showStoredData reads username, email and
                // chat code from the session, not from me.
                session.updateUser(me.user)
                session.updateChatCode(me.profile.chatCode)
                currentProfile = me.profile
                showStoredData()
                showEditableProfile(me.profile)
                showPrivacySettings(me.settings)
                ProfileImageLoader.load(lifecycleScope, session.token, me.profile, binding.profileImage, binding.profileAvatarText)

                // The blocked list is fetched only after the profile request succeeded; if either
                // throws, the views already filled keep their new values and handleError shows the
                // message.
                val blocked = withContext(Dispatchers.IO) { fetchBlocked(this@ProfileActivity) }
                blockedAdapter.submit(blocked)
                binding.blockedEmptyText.isVisible = blocked.isEmpty()
                binding.blockedList.isVisible = blocked.isNotEmpty()
                binding.errorText.isVisible = false
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                loadingProfile = false
            }
        }
    }

    private fun showEditableProfile(profile: ChatIdentity) {
        binding.statusEmojiInput.setText(profile.statusEmoji)
        binding.shortTextInput.setText(profile.shortText)
        binding.longTextInput.setText(profile.longText)
        binding.deleteImageButton.isEnabled = profile.hasProfileImage
        // The delete button and the label follow hasProfileImage of the latest profile, whether it
        // came from a load, a save or an image change.
        binding.chooseImageButton.text = if (profile.hasProfileImage) "BILD ERSETZEN" else "BILD HOCHLADEN"
    }

    private fun showPrivacySettings(settings: ChatSettings) {
        binding.deliverySwitch.isChecked = settings.shareDeliveryReceipts
        binding.readSwitch.isChecked = settings.shareReadReceipts
        binding.statusVisibleSwitch.isChecked = settings.shareStatusEmoji
        binding.profileImageVisibleSwitch.isChecked = settings.shareProfileImage
        // Any value other than the two known ones, including an empty one, selects the full
        // presence radio, so saving afterwards sends "full".
        when (settings.presenceVisibility) {
            "hidden" -> binding.presenceHiddenRadio.isChecked = true
            "online_only" -> binding.presenceOnlineOnlyRadio.isChecked = true
            else -> binding.presenceFullRadio.isChecked = true
        }
    }

    private fun savePublicProfile() {
        if (savingProfile) return
        // Each text is trimmed before the checks; String.length counts UTF-16 units, so an emoji
        // outside the basic plane counts as 2 and the 8-unit limit allows four of them.
        val shortText = binding.shortTextInput.text?.toString()?.trim().orEmpty()
        val longText = binding.longTextInput.text?.toString()?.trim().orEmpty()
        val statusEmoji = binding.statusEmojiInput.text?.toString()?.trim().orEmpty()
        // Only the first field that is too long gets an error; the return happens before
        // savingProfile is set, so the button stays enabled.
        if (shortText.length > 100) {
            binding.shortTextInput.error = "Höchstens 100 Zeichen"
            return
        }
        if (longText.length > 500) {
            binding.longTextInput.error = "Höchstens 500 Zeichen"
            return
        }
        if (statusEmoji.length > 8) {
            binding.statusEmojiInput.error = "Höchstens 8 Zeichen"
            return
        }
        savingProfile = true
        binding.saveProfileButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val updated = withContext(Dispatchers.IO) {
                    saveProfileRequest(this@ProfileActivity, shortText, longText, statusEmoji)
                }
                currentProfile = updated
                showEditableProfile(updated)
                binding.errorText.isVisible = false
                Toast.makeText(this@ProfileActivity, "Profil gespeichert", Toast.LENGTH_SHORT).show()
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                savingProfile = false
                binding.saveProfileButton.isEnabled = true
            }
        }
    }

    private fun uploadSelectedImage(uri: Uri) {
        if (changingImage) return
        changingImage = true
        setImageButtonsEnabled(false)
        lifecycleScope.launch {
            try {
                // The type comes from the content resolver and is lowercased, e.g. "IMAGE/PNG"
                // passes as "image/png" while "application/pdf" throws here; being inside try, the
                // finally block still re-enables the buttons.
                val mimeType = contentResolver.getType(uri).orEmpty().lowercase()
                if (mimeType.isNotBlank() && !mimeType.startsWith("image/")) {
                    error("Bitte eine Bilddatei auswählen.")
                }
                // A provider that reports no type is still accepted, and the upload is sent as
                // "application/octet-stream".
                val safeMime = mimeType.ifBlank { "application/octet-stream" }
                val image = withContext(Dispatchers.IO) { fetchImageBytes(this@ProfileActivity, uri) }
                val updated = withContext(Dispatchers.IO) { saveImage(this@ProfileActivity, image, safeMime) }
                currentProfile = updated
                showEditableProfile(updated)
                ProfileImageLoader.load(lifecycleScope, session.token, updated, binding.profileImage, binding.profileAvatarText)
                binding.errorText.isVisible = false
                Toast.makeText(this@ProfileActivity, "Profilbild hochgeladen", Toast.LENGTH_SHORT).show()
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                changingImage = false
                setImageButtonsEnabled(true)
            }
        }
    }

    private fun confirmDeleteImage() {
        // Does nothing before a profile is loaded, when there is no image, or while another image
        // change is running.
        val profile = currentProfile ?: return
        if (!profile.hasProfileImage || changingImage) return
        AlertDialog.Builder(this)
            .setTitle("Profilbild löschen?")
            .setMessage("Deine Kontakte sehen danach wieder deinen Anfangsbuchstaben.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("LÖSCHEN") { _, _ -> deleteProfileImage() }
            .show()
    }

    private fun deleteProfileImage() {
        // This method sets the flag without checking it; the check is made in confirmDeleteImage
        // before the dialog opens.
        changingImage = true
        setImageButtonsEnabled(false)
        lifecycleScope.launch {
            try {
                val updated = withContext(Dispatchers.IO) { removeProfileImage(this@ProfileActivity) }
                currentProfile = updated
                showEditableProfile(updated)
                ProfileImageLoader.load(lifecycleScope, session.token, updated, binding.profileImage, binding.profileAvatarText)
                Toast.makeText(this@ProfileActivity, "Profilbild gelöscht", Toast.LENGTH_SHORT).show()
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                changingImage = false
                setImageButtonsEnabled(true)
            }
        }
    }

    private fun setImageButtonsEnabled(enabled: Boolean) {
        binding.chooseImageButton.isEnabled = enabled
        // Reads currentProfile after the finally block's caller has stored the updated profile, so
        // delete becomes available right after a successful upload.
        val hasImage = currentProfile?.hasProfileImage == true
        binding.deleteImageButton.isEnabled = enabled && hasImage
    }

    private fun savePrivacySettings() {
        if (savingPrivacy) return
        savingPrivacy = true
        binding.savePrivacyButton.isEnabled = false
        // The mapping matches the one in showPrivacySettings; if no radio is checked, "full" is
        // sent.
        val visibility = when {
            binding.presenceHiddenRadio.isChecked -> "hidden"
            binding.presenceOnlineOnlyRadio.isChecked -> "online_only"
            else -> "full"
        }
        val settings = ChatSettings(
            shareDeliveryReceipts = binding.deliverySwitch.isChecked,
            shareReadReceipts = binding.readSwitch.isChecked,
            shareStatusEmoji = binding.statusVisibleSwitch.isChecked,
            shareProfileImage = binding.profileImageVisibleSwitch.isChecked,
            presenceVisibility = visibility,
        )
        lifecycleScope.launch {
            try {
                val updated = withContext(Dispatchers.IO) { saveSettings(this@ProfileActivity, settings) }
                // The views show the settings the server returned, which may differ from the ones
                // just sent.
                showPrivacySettings(updated)
                binding.errorText.isVisible = false
                Toast.makeText(this@ProfileActivity, "Status- und Privatsphäre-Einstellungen gespeichert", Toast.LENGTH_SHORT).show()
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                savingPrivacy = false
                binding.savePrivacyButton.isEnabled = true
            }
        }
    }

    private fun confirmRotateKey() {
        AlertDialog.Builder(this)
            .setTitle("Kontakt-Code erneuern?")
            .setMessage("Der bisherige Kontakt-Code wird sofort ungültig. Deine Kontakte und Nachrichten bleiben erhalten, aber die betroffenen Chats verschwinden, bis du den neuen Schlüssel wieder verteilt hast.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("KONTAKT-CODE ERNEUERN") { _, _ -> rotateKey() }
            .show()
    }

    private fun rotateKey() {
        // Disabling the button is the only guard against a second renewal while one is running.
        binding.rotateKeyButton.isEnabled = false
        lifecycleScope.launch {
            try {
                val newCode = withContext(Dispatchers.IO) { generateNewKey(this@ProfileActivity) }
                // The new code is stored in the session so that copyCode and later screens use it
                // instead of the old one.
                session.updateChatCode(newCode)
                binding.chatCodeText.text = newCode
                binding.errorText.isVisible = false
                Toast.makeText(this@ProfileActivity, "Neuer Kontakt-Code wurde erstellt", Toast.LENGTH_LONG).show()
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                binding.rotateKeyButton.isEnabled = true
            }
        }
    }

    /**
     * Public because it is handed to BlockedUserAdapter as a callback in onCreate.
     */
    fun confirmUnblock(identity: ChatIdentity) {
        AlertDialog.Builder(this)
            .setTitle("${identity.username} entsperren?")
            .setMessage("Der Benutzer kann danach wieder mit dir Kontakt aufnehmen, sobald dein gültiger Kontakt-Code verwendet wird.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("ENTSPERREN") { _, _ -> unblock(identity) }
            .show()
    }

    private fun unblock(identity: ChatIdentity) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) { unblockUser(this@ProfileActivity, identity) }
                Toast.makeText(this@ProfileActivity, "Benutzer wurde entsperrt", Toast.LENGTH_SHORT).show()
                // Reloads the whole profile to refresh the blocked list and its empty text.
                loadProfile()
            } catch (exception: Exception) {
                handleError(exception)
            }
        }
    }

    private fun copyCode() {
        val code = session.chatCode
        // Before the first load the code is blank, so nothing is copied and no toast appears.
        if (code.isBlank()) return
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("SCHATTENNETZ Chat-Code", code))
        Toast.makeText(this, "Chat-Code kopiert", Toast.LENGTH_SHORT).show()
    }

    private fun logout() {
        binding.logoutButton.isEnabled = false
        lifecycleScope.launch {
            try {
                // A failed remote logout is ignored; the finally block clears the session and
                // opens login in every case.
                withContext(Dispatchers.IO) { logoutRemote(this@ProfileActivity) }
            } catch (_: Exception) {
                // Lokal trotzdem abmelden.
            } finally {
                session.clear()
                goToLogin()
            }
        }
    }

    private fun handleError(exception: Exception) {
        // An exception without a message falls back to the default text; any message containing
        // "Sitzung", in any case, is treated as a session error and ends the session.
        val message = exception.message ?: "Profil konnte nicht geladen werden."
        if (message.contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
        } else {
            binding.errorText.text = message
            binding.errorText.isVisible = true
        }
    }

    private fun goToLogin() {
        val intent = Intent(this, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this activity and the rest of the task, so Back cannot
        // return to the profile after logout.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
