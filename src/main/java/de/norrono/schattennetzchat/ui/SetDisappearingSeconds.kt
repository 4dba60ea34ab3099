/*
 * Sets the conversation's disappearing timer to values[which] and returns the seconds the server
 * reports.
 */
package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi

internal suspend fun setDisappearingSeconds(
    activity: ChatActivity,
    values: IntArray,
    which: Int,
): Int = ChatApi.setDisappearing(activity.session.token, activity.conversationId, values[which])
