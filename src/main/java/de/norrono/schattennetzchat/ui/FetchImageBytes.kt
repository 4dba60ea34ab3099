package de.norrono.schattennetzchat.ui

import android.net.Uri

/**
 * Reads the whole picked file into memory. A uri the resolver cannot open throws, so the upload
 * never starts.
 */
internal suspend fun fetchImageBytes(activity: ProfileActivity, uri: Uri): ByteArray {
    return activity.contentResolver.openInputStream(uri)?.use { it.readBytes() }
        ?: error("Das Bild konnte nicht gelesen werden.")
}
