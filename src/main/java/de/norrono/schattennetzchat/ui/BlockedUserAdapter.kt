/*
 * Shows blocked identities as rows, each with an initial, the username and an unblock button whose
 * click hands that row's identity to onUnblock.
 */
package de.norrono.schattennetzchat.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.norrono.schattennetzchat.databinding.ItemBlockedUserBinding
import de.norrono.schattennetzchat.model.ChatIdentity
import java.util.Locale

class BlockedUserAdapter(
    private val onUnblock: (ChatIdentity) -> Unit
) : RecyclerView.Adapter<BlockedUserAdapter.Holder>() {
    private val items = mutableListOf<ChatIdentity>()
    /**
     * Copies the list into items and redraws every row, so later changes to the caller's list do
     * not show until submit is called again.
     */
    fun submit(list: List<ChatIdentity>) { items.clear(); items.addAll(list); notifyDataSetChanged() }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemBlockedUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])
    override fun getItemCount() = items.size

    inner class Holder(private val binding: ItemBlockedUserBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ChatIdentity) {
            // A blank initial falls back to the username's first character uppercased with
            // Locale.ROOT, so mia shows M; an empty username leaves the avatar empty.
            binding.avatarText.text = item.initial.ifBlank { item.username.take(1).uppercase(Locale.ROOT) }
            binding.usernameText.text = item.username
            binding.unblockButton.setOnClickListener { onUnblock(item) }
        }
    }
}
