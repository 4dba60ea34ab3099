/*
 * Sends a new message to the activity's conversation.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi

/**
 * The reply id is null unless replyTo is set.
 */
internal suspend fun sendMessageRequest(activity: ChatActivity, plainBody: String) = ChatApi.sendMessage(activity.session.token, activity.conversationId, activity.transportBody(plainBody), activity.replyTo?.id)
