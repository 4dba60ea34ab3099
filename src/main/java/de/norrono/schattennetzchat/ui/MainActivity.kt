/*
 * Home screen of the chat app, showing the user's conversations and contacts. On create it checks
 * the login state, then loads the profile, conversations, contacts and pending request count from
 * ChatApi on the IO dispatcher. It keeps only accepted, sendable conversations and the contacts
 * that match them, and stores these full lists in allConversations and allContacts. The search
 * field narrows those lists into the two adapters through applyFilter, which every reload and
 * block reuses. While resumed, a main-thread handler repeats a silent reload every 5 seconds, and
 * the loading flag keeps fetches from overlapping.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import de.norrono.schattennetzchat.databinding.ActivityMainBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import de.norrono.schattennetzchat.model.ChatMe
import de.norrono.schattennetzchat.model.Conversation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var session: SessionManager
    private lateinit var contactAdapter: ContactAdapter
    private lateinit var conversationAdapter: ConversationAdapter
    /**
     * Unfiltered source lists; the adapters only ever receive subsets derived from them by
     * applyFilter.
     */
    private var allContacts: List<ChatIdentity> = emptyList()
    private var allConversations: List<Conversation> = emptyList()
    /**
     * Set while a load coroutine runs and reset in its finally block; manual and periodic reloads
     * both check it, so a tick that arrives during a fetch is skipped.
     */
    private var loading = false
    /**
     * Bound to the main looper, so refreshTask and the loadData it calls touch views on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Reloads the lists silently every 5 seconds while the activity is resumed.
    private val refreshTask = object : Runnable {
        override fun run() {
            loadData(silent = true)
            // Reschedules itself after each run; the chain only stops when onPause removes the
            // callback.
            handler.postDelayed(this, 5000)
        }
    }

    /**
     * Bundles the four API results so they are fetched in one IO block and applied together on the
     * main thread.
     */
    private data class HomeData(
        val me: ChatMe,
        val conversations: List<Conversation>,
        val contacts: List<ChatIdentity>,
        val requestCount: Int
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        session = SessionManager(this)
        /**
         * Returns before the adapters are created, so nothing below runs for a logged-out user.
         */
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }

        setupBottomNavigation(NavTarget.CHATS)

        /**
         * The second callback only opens a confirmation dialog; blocking happens after the user
         * agrees.
         */
        contactAdapter = ContactAdapter(::openContact, ::confirmBlock)
        conversationAdapter = ConversationAdapter(::openConversation)

        binding.contactsList.layoutManager = LinearLayoutManager(this)
        binding.contactsList.adapter = contactAdapter

        binding.conversationsList.layoutManager = LinearLayoutManager(this)
        binding.conversationsList.adapter = conversationAdapter

        /**
         * Every edit re-filters the in-memory lists without any network call.
         */
        binding.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                applyFilter(s?.toString().orEmpty())
            }
        })

        binding.refreshButton.setOnClickListener { loadData(silent = false) }
        binding.requestsButton.setOnClickListener {
            startActivity(Intent(this, MessageRequestsActivity::class.java))
        }
        /**
         * The tutorial opens on top of this screen, and the data load below still starts.
         */
        if (TutorialActivity.shouldShow(this, session.username)) {
            startActivity(
                Intent(this, TutorialActivity::class.java)
                    .putExtra(TutorialActivity.EXTRA_USERNAME, session.username)
            )
        }
        loadData(silent = false)
    }

    override fun onResume() {
        super.onResume()
        // Without a logged-in session no refresh chain is posted.
        if (::session.isInitialized && session.isLoggedIn()) {
            // Removing before posting keeps repeated resumes from stacking two refresh chains.
            handler.removeCallbacks(refreshTask)
            // Posted without delay, so the first reload runs at once and the following ones every
            // 5 seconds.
            handler.post(refreshTask)
        }
    }

    override fun onPause() {
        handler.removeCallbacks(refreshTask)
        super.onPause()
    }

    /**
     * The silent flag only decides whether a visible error is hidden first; a successful load does
     * not hide it itself.
     */
    private fun loadData(silent: Boolean) {
        if (loading || !session.isLoggedIn()) return
        loading = true
        if (!silent) binding.errorText.visibility = View.GONE

        lifecycleScope.launch {
            try {
                // The four calls run one after another; if any throws, no result is applied and
                // the previous lists stay on screen.
                val data = withContext(Dispatchers.IO) {
                    HomeData(
                        me = ChatApi.me(session.token),
                        conversations = ChatApi.conversations(session.token),
                        contacts = ChatApi.contacts(session.token),
                        requestCount = ChatApi.requests(session.token).size
                    )
                }
                session.updateUser(data.me.user)
                session.updateChatCode(data.me.profile.chatCode)
                // Only conversations that are accepted and allow sending are kept; everything else
                // is dropped from the home screen.
                allConversations = data.conversations.filter {
                    it.requestStatus == "accepted" && it.canSend
                }
                // Keys combine type and id, for example subjectType T with subjectId 7 gives
                // "T:7", so equal ids of different types stay distinct.
                val allowedSubjects = allConversations.map {
                    "${it.other.subjectType}:${it.other.subjectId}"
                }.toSet()
                // A contact is kept only if it has a conversation and its key matches one of the
                // accepted conversations.
                allContacts = data.contacts.filter {
                    it.conversationId != null &&
                        allowedSubjects.contains("${it.subjectType}:${it.subjectId}")
                }
                // With a count of 0 the button is hidden; 1 uses the singular text, and 3 shows "3
                // neue Nachrichtenanfragen".
                binding.requestsButton.visibility =
                    if (data.requestCount > 0) View.VISIBLE else View.GONE
                binding.requestsButton.text =
                    if (data.requestCount == 1)
                        "🔔 1 neue Nachrichtenanfrage"
                    else
                        "🔔 ${data.requestCount} neue Nachrichtenanfragen"
                // Reapplies the current search text, so a background refresh keeps the user's
                // filter.
                applyFilter(binding.searchInput.text?.toString().orEmpty())
            } catch (error: Exception) {
                handleError(error)
            } finally {
                // Runs on success and on failure, so the next tick can retry.
                loading = false
            }
        }
    }

    private fun applyFilter(query: String) {
        // The query is trimmed and lowercased, and matching is by substring: "  Ann " becomes
        // "ann" and matches the username "Hannah". A blank query shows everything.
        val normalized = query.trim().lowercase()
        val filteredConversations = if (normalized.isBlank()) {
            allConversations
        } else {
            allConversations.filter {
                it.other.username.lowercase().contains(normalized) ||
                    it.lastMessage.lowercase().contains(normalized)
            }
        }
        val filteredContacts = if (normalized.isBlank()) {
            allContacts
        } else {
            allContacts.filter {
                it.username.lowercase().contains(normalized) ||
                    it.chatCode.lowercase().contains(normalized)
            }
        }

        conversationAdapter.submit(filteredConversations)
        contactAdapter.submit(filteredContacts)
        // Each empty hint is shown on its own, including when the search excludes every entry.
        binding.emptyChatsText.visibility =
            if (filteredConversations.isEmpty()) View.VISIBLE else View.GONE
        binding.emptyContactsText.visibility =
            if (filteredContacts.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openConversation(conversation: Conversation) {
        openChat(conversation.id, conversation.other)
    }

    private fun openContact(contact: ChatIdentity) {
        // A contact without a conversation id gets a hint and is sent to CodeActivity instead of a
        // chat.
        val conversationId = contact.conversationId ?: run {
            Toast.makeText(
                this,
                "Bitte zuerst den aktuellen Chat-App-Key eingeben",
                Toast.LENGTH_SHORT
            ).show()
            startActivity(Intent(this, CodeActivity::class.java))
            return
        }
        openChat(conversationId, contact)
    }

    private fun openChat(conversationId: Long, contact: ChatIdentity) {
        // Only the conversation id and the contact's display fields travel as string-keyed extras;
        // renaming a key changes what the chat screen receives.
        startActivity(
            Intent(this, ChatActivity::class.java)
                .putExtra("conversation_id", conversationId)
                .putExtra("contact_name", contact.username)
                .putExtra("contact_initial", contact.initial)
                .putExtra("contact_online", contact.online)
                .putExtra("contact_app_status", contact.appStatus)
                .putExtra("contact_presence_text", contact.presenceText)
                .putExtra(
                    "contact_status_emoji",
                    contact.statusEmoji
                )
                .putExtra(
                    "contact_type",
                    contact.subjectType
                )
                .putExtra("contact_id", contact.subjectId)
        )
    }

    private fun confirmBlock(contact: ChatIdentity) {
        // The negative button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle("${contact.username} blockieren?")
            .setMessage(
                "Der Benutzer kann dir danach keine Nachrichten mehr senden. " +
                    "Du kannst ihn später im Profil wieder entsperren."
            )
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("BLOCKIEREN") { _, _ ->
                block(contact)
            }
            .show()
    }

    private fun block(contact: ChatIdentity) {
        lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    ChatApi.blockUser(session.token, contact)
                }
                Toast.makeText(
                    this@MainActivity,
                    "Benutzer wurde blockiert",
                    Toast.LENGTH_SHORT
                ).show()
                // After the server call succeeds, the contact and its conversations are removed
                // locally by subject type and id, without a reload.
                allContacts = allContacts.filterNot {
                    it.subjectType == contact.subjectType &&
                        it.subjectId == contact.subjectId
                }
                allConversations = allConversations.filterNot {
                    it.other.subjectType == contact.subjectType &&
                        it.other.subjectId == contact.subjectId
                }
                applyFilter(binding.searchInput.text?.toString().orEmpty())
                // Clears any error left over from an earlier failure.
                binding.errorText.visibility = View.GONE
            } catch (error: Exception) {
                handleError(error)
            }
        }
    }

    private fun handleError(error: Exception) {
        // Any message containing "Sitzung", in any case, counts as an ended session; a null
        // message becomes "" and never matches.
        if ((error.message ?: "").contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
            return
        }
        // Falls back to a generic text when the exception has no message.
        binding.errorText.text = error.message ?: "Daten konnten nicht geladen werden."
        binding.errorText.visibility = View.VISIBLE
    }

    private fun goToLogin() {
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                // Clearing the task together with finish() keeps the back button from returning to
                // this screen after logout.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
        )
        finish()
    }
}
