/*
 * Identifies the four bottom-bar destinations used by the navigation setup.
 */
package de.norrono.schattennetzchat.ui

enum class NavTarget { CHATS, CONTACTS, CODE, PROFILE }
