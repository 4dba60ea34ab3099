/*
 * Shows chat identities as rows with an avatar letter, name, colored status line, online dot and
 * block button. submit replaces the whole list and redraws every row. Taps on a row or its block
 * button pass that row's identity to the matching constructor callback.
 */
package de.norrono.schattennetzchat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.databinding.ItemContactBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import java.util.Locale

class ContactAdapter(
    private val onClick: (ChatIdentity) -> Unit,
    private val onBlock: (ChatIdentity) -> Unit
) : RecyclerView.Adapter<ContactAdapter.Holder>() {
    private val items = mutableListOf<ChatIdentity>()
    /**
     * Copies the entries, so later changes to the caller's list show only after another submit.
     */
    fun submit(list: List<ChatIdentity>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemContactBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])
    override fun getItemCount() = items.size

    inner class Holder(private val binding: ItemContactBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ChatIdentity) {
            // Falls back to the uppercased first letter of username when initial is blank, so
            // "mara" gives "M".
            binding.avatarText.text = item.initial.ifBlank { item.username.take(1).uppercase(Locale.ROOT) }
            binding.usernameText.text = item.username
            // Blank parts are dropped, so a lone presence text has no separator.
            val status = listOf(item.statusEmoji, item.presenceText).filter { it.isNotBlank() }.joinToString(" · ")
            // Without a conversationId, a chat-key notice goes in front of the status, which may
            // be empty.
            binding.subtitleText.text = item.conversationId?.let { status } ?: "Aktueller Chat-Key erforderlich · $status"
            // Only the exact values "online" and "possibly_uninstalled" get their own colors.
            binding.subtitleText.setTextColor(ContextCompat.getColor(binding.root.context, when (item.appStatus) {
                "online" -> R.color.cyan_soft
                "possibly_uninstalled" -> R.color.danger
                else -> R.color.text_secondary
            }))
            binding.onlineDot.isVisible = item.online
            // Listeners are set again on each bind, so a recycled row reports the identity it now
            // shows.
            binding.root.setOnClickListener { onClick(item) }
            binding.blockButton.setOnClickListener { onBlock(item) }
        }
    }
}
