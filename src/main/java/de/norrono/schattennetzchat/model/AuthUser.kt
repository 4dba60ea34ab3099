/*
 * User fields; SessionManager persists username, email and role, but not id.
 */
package de.norrono.schattennetzchat.model

data class AuthUser(
    val id: Int,
    val username: String,
    val email: String,
    val role: String
)
