/*
 * Shows the conversation list: submit swaps in a new list of Conversation items and redraws
 * everything, and each Holder fills one row from the other participant, the last message, the
 * unread count and presence. Tapping a row passes that row's Conversation to the onClick callback
 * given to the constructor.
 */
package de.norrono.schattennetzchat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.databinding.ItemConversationBinding
import de.norrono.schattennetzchat.model.Conversation
import java.util.Locale

class ConversationAdapter(
    private val onClick: (Conversation) -> Unit
) : RecyclerView.Adapter<ConversationAdapter.Holder>() {
    private val items = mutableListOf<Conversation>()
    /**
     * Replaces all rows at once, so an empty list clears the screen.
     */
    fun submit(list: List<Conversation>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemConversationBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])
    override fun getItemCount() = items.size

    inner class Holder(private val binding: ItemConversationBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Conversation) {
            val other = item.other
            // Uses the stored initial, or else the first username character in upper case, so
            // "anna" gives "A".
            binding.avatarText.text = other.initial.ifBlank { other.username.take(1).uppercase(Locale.ROOT) }
            binding.usernameText.text = other.username
            binding.messageText.text = item.lastMessage.ifBlank { "Noch keine Nachrichten" }
            binding.timeText.text = shortTime(item.lastMessageAt)
            binding.unreadText.text = item.unreadCount.toString()
            // The badge shows only when the count is above zero.
            binding.unreadText.isVisible = item.unreadCount > 0
            binding.onlineDot.isVisible = other.online
            binding.presenceText.text = other.presenceText
            // Only "online" and "possibly_uninstalled" get their own colours; any other status
            // falls back to the secondary text colour.
            binding.presenceText.setTextColor(ContextCompat.getColor(binding.root.context, when (other.appStatus) {
                "online" -> R.color.cyan_soft
                "possibly_uninstalled" -> R.color.danger
                else -> R.color.text_secondary
            }))
            // The listener is set again on each bind, so a recycled row reports its current
            // conversation.
            binding.root.setOnClickListener { onClick(item) }
        }
    }
}
