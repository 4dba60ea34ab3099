/*
 * Shows the signed-in user's contacts in a searchable list and routes each tap either into a chat
 * or to the chat-key screen. onCreate checks the session and wires the adapter's tap and block
 * callbacks and the search field, and onResume reloads the list from ChatApi on the IO dispatcher.
 * The full list is kept in contacts, and every change (a reload, a search edit or a block) re-runs
 * filter so the adapter shows only the current query's subset. Errors whose message mentions
 * "Sitzung" clear the session and return to login; other errors are shown in errorText.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.databinding.ActivityContactsBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ContactsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityContactsBinding
    lateinit var session: SessionManager
    private lateinit var adapter: ContactAdapter

    /**
     * Unfiltered list from the last load; the adapter only ever receives what filter derives from
     * it.
     */
    private var contacts: List<ChatIdentity> = emptyList()
    /**
     * Guards against overlapping loads when onResume fires again before a request finishes;
     * finally resets it even on failure.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityContactsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager(this)
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }

        setupBottomNavigation(NavTarget.CONTACTS)

        // The first callback handles a tap on a row, the second asks to block that contact.
        adapter = ContactAdapter(::openContact, ::confirmBlock)

        binding.contactsList.layoutManager = LinearLayoutManager(this)
        binding.contactsList.adapter = adapter

        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                filter(s?.toString().orEmpty())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // If onCreate bailed out to login, adapter was never assigned, so the isLoggedIn check
        // also keeps loadContacts and filter from touching it.
        if (::session.isInitialized && session.isLoggedIn()) {
            loadContacts()
        }
    }

    private fun loadContacts() {
        if (loading) return
        loading = true
        lifecycleScope.launch {
            try {
                contacts = withContext(Dispatchers.IO) {
                    ChatApi.contacts(session.token)
                }
                // Reapplies the current search text so a reload does not discard the user's query.
                filter(binding.searchInput.text?.toString().orEmpty())
                binding.errorText.visibility = View.GONE
            } catch (exception: Exception) {
                handleError(exception)
            } finally {
                loading = false
            }
        }
    }

    private fun filter(query: String) {
        // For example, " Anna " becomes "anna" and matches a username "Annabell" or any chat code
        // containing it; a blank query shows every contact.
        val normalized = query.trim().lowercase()
        val filtered = if (normalized.isBlank()) {
            contacts
        } else {
            contacts.filter { contact ->
                contact.username.lowercase().contains(normalized) ||
                    contact.chatCode.lowercase().contains(normalized)
            }
        }
        adapter.submit(filtered)
    }

    private fun openContact(contact: ChatIdentity) {
        val conversationId = contact.conversationId
        // A null conversationId means the contact has no usable conversation yet, so the user is
        // sent to CodeActivity to enter the key instead.
        if (conversationId == null) {
            Toast.makeText(this, "Bitte zuerst den aktuellen Chat-Key eingeben", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, CodeActivity::class.java))
            return
        }
        openChat(conversationId, contact)
    }

    private fun openChat(conversationId: Long, contact: ChatIdentity) {
        startActivity(
            Intent(this, ChatActivity::class.java).apply {
                // ChatActivity must read these extras under exactly these key names.
                putExtra("conversation_id", conversationId)
                putExtra("contact_name", contact.username)
                putExtra("contact_initial", contact.initial)
                putExtra("contact_online", contact.online)
                putExtra("contact_app_status", contact.appStatus)
                putExtra("contact_presence_text", contact.presenceText)
                putExtra("contact_status_emoji", contact.statusEmoji)
                putExtra("contact_type", contact.subjectType)
                putExtra("contact_id", contact.subjectId)
            },
        )
    }

    private fun confirmBlock(contact: ChatIdentity) {
        AlertDialog.Builder(this)
            .setTitle("${contact.username} blockieren?")
            .setMessage(
                "Der Benutzer kann dir danach keine Nachrichten mehr senden. Du kannst ihn später im Profil wieder entsperren."
            )
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("BLOCKIEREN") { _, _ -> block(contact) }
            .show()
    }

    private fun block(contact: ChatIdentity) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    ChatApi.blockUser(session.token, contact)
                }
                Toast.makeText(this@ContactsActivity, "Benutzer wurde blockiert", Toast.LENGTH_SHORT).show()
                // Drops the blocked contact locally by its subjectType and subjectId pair instead
                // of reloading from the server.
                contacts = contacts.filterNot { it.subjectType == contact.subjectType && it.subjectId == contact.subjectId }
                filter(binding.searchInput.text?.toString().orEmpty())
                binding.errorText.visibility = View.GONE
            } catch (exception: Exception) {
                handleError(exception)
            }
        }
    }

    private fun handleError(exception: Exception) {
        // The fallback text is also used when blocking fails, since both paths report through this
        // method.
        val message = exception.message ?: "Kontakte konnten nicht geladen werden."
        // Session expiry is detected only by this word appearing in the exception message.
        if (message.contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
            return
        }
        binding.errorText.text = message
        binding.errorText.visibility = View.VISIBLE
    }

    private fun goToLogin() {
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                // Clearing the task means Back cannot return to this screen after logout.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
        finish()
    }
}
