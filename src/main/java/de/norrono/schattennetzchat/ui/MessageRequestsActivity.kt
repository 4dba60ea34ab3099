/*
 * Shows the message requests the server holds for the logged-in user and lets them accept, decline
 * or block each one, with block asking for confirmation first. Every server call runs on
 * Dispatchers.IO inside lifecycleScope, and its result is applied on the main thread. After any
 * action the list is reloaded, and only an accepted request also opens ChatActivity. All failures
 * go through handleError. An error whose message mentions "Sitzung" logs the user out; any other
 * error is shown in errorText.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.databinding.ActivityMessageRequestsBinding
import de.norrono.schattennetzchat.databinding.ItemMessageRequestBinding
import de.norrono.schattennetzchat.model.Conversation
import de.norrono.schattennetzchat.model.MessageRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class MessageRequestsActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMessageRequestsBinding
    private lateinit var session: SessionManager
    private lateinit var adapter: RequestAdapter
    /**
     * Guards loadRequests against overlapping fetches. It is read and written only on the main
     * thread, so a call made while a load is running returns without fetching at all.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMessageRequestsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)
        // Checked before the adapter is created. The early return leaves adapter uninitialised, so
        // nothing after it may run for a logged-out user.
        if (!session.isLoggedIn()) {
            goToLogin()
            return
        }

        // Each callback receives the MessageRequest bound to the row that was tapped. Block goes
        // through confirmBlock's dialog rather than calling the server directly.
        adapter = RequestAdapter(
            onAccept = { runAction(it, "accept") },
            onDecline = { runAction(it, "decline") },
            onBlock = ::confirmBlock
        )
        binding.requestsList.layoutManager = LinearLayoutManager(this)
        binding.requestsList.adapter = adapter
        binding.backButton.setOnClickListener { finish() }

        loadRequests()
    }

    private fun loadRequests() {
        if (loading) return
        loading = true
        lifecycleScope.launch {
            try {
                // The token is read when the IO block runs. A session error thrown here reaches
                // handleError and leads to the login screen.
                val requests = withContext(Dispatchers.IO) { ChatApi.requests(session.token) }
                adapter.submit(requests)
                // The empty hint depends only on this fetch. A successful load also hides any
                // earlier error.
                binding.emptyText.isVisible = requests.isEmpty()
                binding.errorText.isVisible = false
            } catch (exception: Exception) {
                // A failed load keeps the previous rows in the adapter, and errorText shows why.
                handleError(exception)
            } finally {
                // Resets the guard on success and on failure. Without it, no later loadRequests
                // call would ever fetch.
                loading = false
            }
        }
    }

    private fun confirmBlock(request: MessageRequest) {
        AlertDialog.Builder(this)
            .setTitle("${request.from.username} blockieren?")
            .setMessage("Der Benutzer kann dir danach keine Nachrichten mehr senden.")
            .setNegativeButton("Abbrechen", null)
            .setPositiveButton("BLOCKIEREN") { _, _ -> runAction(request, "block") }
            .show()
    }

    private fun runAction(request: MessageRequest, action: String) {
        lifecycleScope.launch {
            try {
                val conversation = withContext(Dispatchers.IO) {
                    // The action string goes to the server as given. The returned conversation may
                    // be null, which is why accept checks it below.
                    ChatApi.requestAction(session.token, request.id, action)
                }
                // Any action other than accept or decline gets the block text. In this class
                // runAction is only called with those three strings.
                val text = when (action) {
                    "accept" -> "Anfrage angenommen"
                    "decline" -> "Anfrage abgelehnt"
                    else -> "Benutzer wurde blockiert"
                }
                Toast.makeText(this@MessageRequestsActivity, text, Toast.LENGTH_SHORT).show()
                // Reloading is what removes the handled request from the list, since the adapter
                // is never edited locally.
                loadRequests()
                // Only an accepted request opens the chat, and only when the server returned it.
                if (action == "accept" && conversation != null) openChat(conversation)
            } catch (exception: Exception) {
                // Goes through the same handler as loading, so a failed action shows the server's
                // message and no toast appears.
                handleError(exception)
            }
        }
    }

    /**
     * The extra keys must match what ChatActivity reads. For example, the tests read
     * conversation_id as a Long and contact_name as a String.
     */
    private fun openChat(conversation: Conversation) {
        val contact = conversation.other
        startActivity(
            Intent(this, ChatActivity::class.java).apply {
                putExtra("conversation_id", conversation.id)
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

    private fun handleError(exception: Exception) {
        val message = exception.message ?: "Anfragen konnten nicht geladen werden."
        // The check is a case-insensitive substring match. A message such as "Sitzung abgelaufen"
        // clears the stored session and leaves the screen, while any other text is only displayed.
        if (message.contains("Sitzung", ignoreCase = true)) {
            session.clear()
            goToLogin()
            return
        }
        binding.errorText.text = message
        binding.errorText.isVisible = true
    }

    private fun goToLogin() {
        startActivity(
            Intent(this, LoginActivity::class.java).apply {
                // Clearing the task means Back cannot return to this screen once the session is
                // gone.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            },
        )
        finish()
    }

    private class RequestAdapter(
        private val onAccept: (MessageRequest) -> Unit,
        private val onDecline: (MessageRequest) -> Unit,
        private val onBlock: (MessageRequest) -> Unit
    ) : RecyclerView.Adapter<RequestAdapter.Holder>() {
        private val items = mutableListOf<MessageRequest>()
        /**
         * Replaces the whole list and rebinds every row. The adapter keeps its own copy, so later
         * changes to the caller's list do not reach it.
         */
        fun submit(list: List<MessageRequest>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemMessageRequestBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])
        override fun getItemCount() = items.size

        inner class Holder(private val binding: ItemMessageRequestBinding) : RecyclerView.ViewHolder(binding.root) {
            fun bind(item: MessageRequest) {
                val from = item.from
                // Uses the server's initial unless it is blank. Otherwise it takes the first
                // character of the username, uppercased with Locale.ROOT: initial "" and username
                // "anna" give "A", and an empty username gives "".
                binding.avatarText.text = from.initial.ifBlank { from.username.take(1).uppercase(Locale.ROOT) }
                binding.usernameText.text = from.username
                binding.infoText.text = "Möchte dir schreiben · ${shortTime(item.createdAt)}"
                // The listeners are set again on every bind, so a recycled row always acts on the
                // item it currently shows.
                binding.acceptButton.setOnClickListener { onAccept(item) }
                binding.declineButton.setOnClickListener { onDecline(item) }
                binding.blockButton.setOnClickListener { onBlock(item) }
            }
        }
    }
}
