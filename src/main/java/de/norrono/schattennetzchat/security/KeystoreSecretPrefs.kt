package de.norrono.schattennetzchat.security

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import java.security.GeneralSecurityException
import java.security.KeyStore
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Private SharedPreferences that hold only ciphertext: each value is Base64 of the 12-byte IV
 * followed by the AES-GCM ciphertext and tag. The AES key is created inside the Android Keystore
 * and never leaves it. Both conversation key stores use this, each with its own file.
 */
internal class KeystoreSecretPrefs(context: Context, prefsName: String) {
    private val prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

    fun contains(name: String): Boolean = prefs.contains(name)

    /**
     * The caller keeps ownership of secret and wipes it. commit() writes synchronously, so the
     * value is stored before this returns.
     */
    fun put(name: String, secret: ByteArray) {
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The Keystore picks the IV itself; it refuses one supplied for encryption.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey())
        val encrypted = cipher.doFinal(secret)
        prefs.edit().putString(name, Base64.encodeToString(cipher.iv + encrypted, Base64.NO_WRAP)).commit()
    }

    /**
     * Returns null when nothing is stored or the value cannot be decrypted, e.g. after the
     * Keystore key was lost. The caller wipes the returned array.
     */
    fun get(name: String): ByteArray? {
        val stored = prefs.getString(name, null) ?: return null
        return try {
            val raw = Base64.decode(stored, Base64.NO_WRAP)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), GCMParameterSpec(TAG_BITS, raw, 0, IV_BYTES))
            cipher.doFinal(raw, IV_BYTES, raw.size - IV_BYTES)
        } catch (_: GeneralSecurityException) {
            null
        }
    }

    companion object {
        private const val ANDROID_KEYSTORE = "AndroidKeyStore"
        private const val KEY_ALIAS = "schattennetz_chat_local_keys"
        private const val TRANSFORMATION = "AES/GCM/NoPadding"
        private const val IV_BYTES = 12
        private const val TAG_BITS = 128
        private const val KEY_BITS = 256

        // Shared by every instance, so two stores cannot each create a different key under the
        // same alias.
        private val LOCK = Any()

        private fun secretKey(): SecretKey = synchronized(LOCK) {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE).apply { load(null) }
            keyStore.getKey(KEY_ALIAS, null) as? SecretKey ?: generateKey()
        }

        private fun generateKey(): SecretKey {
            val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, ANDROID_KEYSTORE)
            generator.init(
                KeyGenParameterSpec.Builder(
                    KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(KEY_BITS)
                    .build(),
            )
            return generator.generateKey()
        }
    }
}
