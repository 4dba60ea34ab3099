/*
 * Gives each app installation one random UUID, created on first read and returned from private
 * shared preferences on every later read.
 */
package de.norrono.schattennetzchat.auth

import android.content.Context
import java.util.UUID

class InstallationManager(context: Context) {
    private val prefs = context.getSharedPreferences("schattennetz_chat_installation", Context.MODE_PRIVATE)

    val installationId: String get() {
        // LOCK lives in the companion object, so all instances share it, and two callers cannot
        // both find no ID and store different UUIDs.
        synchronized(LOCK) {
            val existing = prefs.getString("installation_id", null)
            if (!existing.isNullOrBlank()) {
                return existing
            }
            val generated = UUID.randomUUID().toString()
            // commit writes synchronously, so the new ID is stored before the lock is released.
            prefs.edit().putString("installation_id", generated).commit()
            return generated
        }
    }

    companion object {
        private val LOCK = Any()
    }
}
