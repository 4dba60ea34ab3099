/*
 * Holds the chat's message rows and renders own and other messages with two layouts that share one
 * Holder. submit replaces the list, append merges new rows by id, update and updateStatus patch
 * single rows in place, and remove drops rows. highestId records the largest id shown so far, and
 * lastId reports it. Each bind also wires the voice-play and long-press callbacks for that row's
 * message.
 */
package de.norrono.schattennetzchat.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.databinding.ItemMessageMineBinding
import de.norrono.schattennetzchat.databinding.ItemMessageOtherBinding
import de.norrono.schattennetzchat.model.ChatMessage
import de.norrono.schattennetzchat.model.MessageStatusUpdate
import de.norrono.schattennetzchat.security.E2eeCrypto

class MessageAdapter(
    private val onLongPress: (ChatMessage) -> Unit,
    private val onPlayVoice: (ChatMessage) -> Unit
) : RecyclerView.Adapter<MessageAdapter.Holder>() {
    private val items = mutableListOf<ChatMessage>()

    // Kept in a field because syncMessages reads lastId() from the IO dispatcher. Removing rows
    // does not lower it, or the server would send the removed messages again.
    @Volatile
    private var highestId = 0L

    fun submit(list: List<ChatMessage>) {
        items.clear()
        items.addAll(list)
        // Unlike remove, submit can lower the mark: it becomes the new list's largest id, or 0 for
        // an empty list.
        highestId = list.maxOfOrNull { it.id } ?: 0L
        notifyDataSetChanged()
    }

    /**
     * Rows with an id already listed are replaced, so a message returned by a send and again by a
     * sync is shown once.
     */
    fun append(list: List<ChatMessage>) {
        if (list.isEmpty()) return
        // Example: rows 1, 2, 3 plus an appended 3 and 4 leave 1, 2, 3, 4, with the new 3 kept and
        // highestId 4.
        val ids = list.map { it.id }.toSet()
        items.removeAll { it.id in ids }
        items.addAll(list)
        items.sortBy { it.id }
        // ids.max() cannot throw because the empty case returned above.
        highestId = maxOf(highestId, ids.max())
        notifyDataSetChanged()
    }

    fun update(message: ChatMessage) {
        val index = items.indexOfFirst { it.id == message.id }
        // A message that is not in the list is ignored, not inserted.
        if (index < 0) return
        items[index] = message
        notifyItemChanged(index)
    }

    fun updateStatus(updates: List<MessageStatusUpdate>) {
        updates.forEach { update ->
            val index = items.indexOfFirst { it.id == update.id }
            // Rows whose status is unchanged are skipped so they are not redrawn; copy keeps every
            // other field.
            if (index >= 0 && items[index].status != update.status) {
                items[index] = items[index].copy(status = update.status)
                notifyItemChanged(index)
            }
        }
    }

    fun remove(ids: Collection<Long>) {
        // removeAll reports whether anything was removed, so nothing is redrawn when no id
        // matched.
        if (ids.isNotEmpty() && items.removeAll { it.id in ids }) notifyDataSetChanged()
    }

    fun lastId(): Long = highestId

    override fun getItemViewType(position: Int) = if (items[position].isMine) MINE else OTHER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == MINE) {
            ItemMessageMineBinding.inflate(inflater, parent, false).run {
                // Both row layouts expose the same view names, so one Holder type covers them.
                Holder(root, bodyText, editedText, expiryText, reactionsText, replyPreviewText, statusText, timeText, voicePlayButton)
            }
        } else {
            ItemMessageOtherBinding.inflate(inflater, parent, false).run {
                Holder(root, bodyText, editedText, expiryText, reactionsText, replyPreviewText, statusText, timeText, voicePlayButton)
            }
        }
    }

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    override fun getItemCount() = items.size

    inner class Holder(
        root: View,
        private val bodyText: TextView,
        private val editedText: TextView,
        private val expiryText: TextView,
        private val reactionsText: TextView,
        private val replyPreviewText: TextView,
        private val statusText: TextView,
        private val timeText: TextView,
        private val voicePlayButton: TextView
    ) : RecyclerView.ViewHolder(root) {
        fun bind(item: ChatMessage) {
            // A deleted voice message is treated as deleted, so it shows no play button.
            val isVoice = item.messageType == "voice" && !item.deleted
            bodyText.text = when {
                item.deleted -> "🗑 Nachricht gelöscht"
                isVoice -> "🎤 Sprachnachricht · ${duration(item.durationMs)}"
                else -> item.body
            }

            // The listed message is already decoded; the server's preview may still be an envelope.
            val preview = items.firstOrNull { it.id == item.replyToId }?.let {
                if (it.messageType == "voice") "🎤 Sprachnachricht" else it.body
            } ?: item.replyPreview?.let {
                if (E2eeCrypto.isEncryptedEnvelope(it)) "🔒 Verschlüsselte Nachricht" else it
            }
            replyPreviewText.text = "↩ ${preview.orEmpty()}"
            // Hidden when no preview was found or the message is deleted.
            replyPreviewText.isVisible = preview != null && !item.deleted

            timeText.text = shortTime(item.createdAt)
            editedText.isVisible = item.editedAt != null && !item.deleted
            // The text is set even for a null expiry, but the view is then hidden.
            expiryText.text = "⏱ ${shortTime(item.expiresAt.orEmpty())}"
            expiryText.isVisible = item.expiresAt != null

            // Any status other than "read" or "delivered", including an unknown one, shows a
            // single tick.
            statusText.text = when (item.status) {
                "read" -> "✓✓ gelesen"
                "delivered" -> "✓✓"
                else -> "✓"
            }
            statusText.isVisible = item.isMine

            reactionsText.text = item.reactions.joinToString(" ") {
                // A reaction counted three times shows its emoji followed by 3; a single one shows
                // the emoji alone.
                if (it.count > 1) "${it.emoji} ${it.count}" else it.emoji
            }
            reactionsText.isVisible = item.reactions.isNotEmpty() && !item.deleted

            voicePlayButton.isVisible = isVoice
            // Listeners are set on every bind, so a recycled row calls back with its current
            // message.
            voicePlayButton.setOnClickListener { onPlayVoice(item) }
            itemView.setOnLongClickListener {
                onLongPress(item)
                true
            }
        }

        private fun duration(ms: Long): String {
            // Whole seconds, truncated: 75000 ms gives 75 s and "1:15", and 1999 ms gives "0:01".
            val seconds = ms / 1000
            return "%d:%02d".format(seconds / 60, seconds % 60)
        }
    }

    private companion object {
        const val MINE = 1
        const val OTHER = 0
    }
}
