/*
 * Pairs a session token with its user, the two values SessionManager.save takes.
 */
package de.norrono.schattennetzchat.model

data class AuthResult(
    val token: String,
    val user: AuthUser
)
