package de.norrono.schattennetzchat.ui

import android.graphics.BitmapFactory
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.model.ChatIdentity
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ProfileImageLoader {
    /**
     * Shows the identity's profile image in imageView, or its initial in fallbackText. The initial
     * is shown whenever there is no visible image, the server has none, or the download or
     * decoding fails. Must be called on the main thread.
     */
    fun load(
        scope: CoroutineScope,
        token: String,
        identity: ChatIdentity,
        imageView: ImageView,
        fallbackText: TextView,
    ) {
        // Falls back to the username's first character, like the list rows do.
        fallbackText.text = identity.initial.ifBlank { identity.username.take(1).uppercase(Locale.ROOT) }
        if (!identity.hasProfileImage || !identity.profileImageVisible) {
            showInitial(imageView, fallbackText)
            return
        }
        scope.launch {
            val bitmap = try {
                withContext(Dispatchers.IO) {
                    ChatApi.downloadProfileImage(token, identity.subjectId, identity.profileImageVersion)
                        ?.let { bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.size) }
                }
            } catch (cancelled: CancellationException) {
                throw cancelled
            } catch (_: Exception) {
                // Bei Fehlern bleibt der Anfangsbuchstabe sichtbar.
                null
            }
            if (bitmap == null) {
                showInitial(imageView, fallbackText)
            } else {
                imageView.setImageBitmap(bitmap)
                imageView.isVisible = true
                fallbackText.isVisible = false
            }
        }
    }

    private fun showInitial(imageView: ImageView, fallbackText: TextView) {
        imageView.setImageDrawable(null)
        imageView.isVisible = false
        fallbackText.isVisible = true
    }
}
