package de.norrono.schattennetzchat.ui

import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatSettings

/**
 * Returns the settings the server stored, which may differ from what was sent.
 */
internal suspend fun saveSettings(activity: ProfileActivity, settings: ChatSettings): ChatSettings {
    return ChatApi.updateSettings(activity.session.token, settings)
}
