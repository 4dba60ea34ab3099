/*
 * Keeps the login session (token plus username, email and role) and a chat code in private shared
 * preferences. Each getter returns an empty string when its key is missing, and isLoggedIn treats
 * any non-blank token as a live session.
 */
package de.norrono.schattennetzchat.auth

import android.content.Context
import de.norrono.schattennetzchat.model.AuthUser

class SessionManager(context: Context) {
    private val prefs = context.getSharedPreferences("schattennetz_chat_session", Context.MODE_PRIVATE)

    val token: String get() = prefs.getString("token", "") ?: ""
    val username: String get() = prefs.getString("username", "") ?: ""
    val email: String get() = prefs.getString("email", "") ?: ""
    val role: String get() = prefs.getString("role", "") ?: ""
    val chatCode: String get() = prefs.getString("chat_code", "") ?: ""
    fun isLoggedIn(): Boolean = token.isNotBlank()

    /**
     * Leaves chat_code untouched, so a code stored earlier survives a new login until clear runs.
     */
    fun save(token: String, user: AuthUser) {
        prefs.edit()
            .putString("token", token)
            .putString("username", user.username)
            .putString("email", user.email)
            .putString("role", user.role)
            .apply()
    }

    /**
     * Only the three user fields are overwritten; the token stays as it is, and AuthUser.id is
     * never stored.
     */
    fun updateUser(user: AuthUser) {
        prefs.edit()
            .putString("username", user.username)
            .putString("email", user.email)
            .putString("role", user.role)
            .apply()
    }

    fun updateChatCode(code: String) {
        prefs.edit()
            .putString("chat_code", code)
            .apply()
    }

    /**
     * Also drops the chat code and the token, because every key lives in this one preferences
     * file.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }
}
