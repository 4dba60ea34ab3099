/*
 * Submits an edited message body for the current session.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatMessage

/**
 * The plain text passes through transportBody before it is sent.
 */
internal suspend fun editMessageRequest(activity: ChatActivity, message: ChatMessage, plain: String): ChatMessage = ChatApi.editMessage(activity.session.token, message.id, activity.transportBody(plain))
