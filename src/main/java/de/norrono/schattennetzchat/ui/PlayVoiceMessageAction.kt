/*
 * Plays a voice message by downloading its bytes on the IO dispatcher, decrypting them with the
 * conversation's stored keys when the attachment is marked encrypted, writing them to a cache file
 * and starting a MediaPlayer on that file. The activity keeps one current player and its file;
 * completion releases that player and deletes its file. On failure, whatever player or file was
 * already created is cleaned up and the error is passed to the activity.
 */
package de.norrono.schattennetzchat.ui

import android.media.MediaPlayer
import de.norrono.schattennetzchat.model.ChatMessage
import de.norrono.schattennetzchat.security.E2eeCrypto
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("TooGenericExceptionCaught")
internal suspend fun playVoiceMessageAction(activity: ChatActivity, message: ChatMessage) {
    var playableFile: File? = null
    var player: MediaPlayer? = null
    try {
        val downloaded = withContext(Dispatchers.IO) {
            downloadVoiceBytes(activity, message)
        }
        val playableBytes = if (message.attachmentEncrypted) {
            // A missing key aborts through error(), which the catch below reports; the chat key
            // may be null and is passed on as is.
            val key = activity.keyStore.load(activity.conversationId)
                ?: error("Entschlüsselung zum Abspielen fehlt.")
            val chatKey = activity.chatKeyStore.load(activity.conversationId)
            try {
                E2eeCrypto.decryptBytes(downloaded, key, activity.conversationId, chatKey)
            } finally {
                // The key buffers are zeroed even when decryption throws.
                key.fill('\u0000')
                chatKey?.fill(0)
            }
        } else {
            downloaded
        }
        // Adding the current time to the message id keeps repeated plays of one message from
        // sharing a file.
        val target = File(activity.cacheDir, "play_${message.id}_${System.currentTimeMillis()}.m4a")
        target.writeBytes(playableBytes)
        playableFile = target
        // Only one player is kept, so earlier playback is released first, with its cache file.
        activity.player?.release()
        activity.playerFile?.delete()
        player = MediaPlayer()
        player.setDataSource(target.absolutePath)
        player.setOnCompletionListener {
            it.release()
            if (activity.player === it) activity.player = null
            target.delete()
        }
        player.prepare()
        player.playbackParams = player.playbackParams.setSpeed(activity.voicePlaybackSpeed)
        player.start()
        // Assigned last, so a player that threw during setup is never stored but released below.
        activity.player = player
        activity.playerFile = target
    } catch (error: Exception) {
        player?.release()
        playableFile?.delete()
        activity.handleError(error)
    }
}
