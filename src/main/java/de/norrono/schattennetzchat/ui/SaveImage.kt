package de.norrono.schattennetzchat.ui

import android.widget.CompoundButton
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity

/**
 * Sharing follows the profile-image switch as it is on screen now, even if the privacy settings
 * have not been saved yet.
 */
internal suspend fun saveImage(activity: ProfileActivity, bytes: ByteArray, mime: String): ChatIdentity {
    val shareWithContacts = activity.findViewById<CompoundButton>(R.id.profileImageVisibleSwitch).isChecked
    return ChatApi.uploadProfileImage(activity.session.token, bytes, mime, shareWithContacts)
}
