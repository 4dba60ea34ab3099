/*
 * Test-time stand-in for the Android Keystore, which Robolectric does not have.
 *
 * A small in-memory JCA provider registered under the name "AndroidKeyStore". It offers the
 * KeyStore "AndroidKeyStore" and the KeyGenerator "AES": a key generated with a
 * KeyGenParameterSpec is stored under the spec's alias and comes back from getKey(alias, null),
 * ready for Cipher.getInstance("AES/GCM/NoPadding") from the JDK's own provider. Unlike the real
 * Keystore, the key material lives in plain memory, so it is for tests only.
 */
package de.norrono.schattennetzchat.stubs

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

object AndroidKeyStoreStub {
    const val NAME = "AndroidKeyStore"

    private class Entry(val key: Key, val created: Date)

    /** Shared by every KeyStore instance, as the device's key store is. */
    private val entries = ConcurrentHashMap<String, Entry>()

    /** Inserts the provider once per JVM; does nothing when a provider of that name is present. */
    @Synchronized
    fun install() {
        if (Security.getProvider(NAME) == null) Security.addProvider(StubProvider())
    }

    private class StubProvider : Provider(NAME, "1.0", "In-memory stand-in for the Android Keystore (tests only)") {
        init {
            putService(object : Service(this, "KeyStore", NAME, StoreSpi::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = StoreSpi()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesGeneratorSpi::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesGeneratorSpi()
            })
        }
    }

    private class StoreSpi : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException("AndroidKeyStore kann nicht exportiert werden.")
        override fun engineGetKey(alias: String, password: CharArray?): Key? = entries[alias]?.key
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCreationDate(alias: String): Date? = entries[alias]?.created
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            entries[alias] = Entry(key, Date())
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) {
            entries.remove(alias)
        }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(entries.keys.toList())
        override fun engineContainsAlias(alias: String) = entries.containsKey(alias)
        override fun engineSize() = entries.size
        override fun engineIsKeyEntry(alias: String) = entries.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            (entries[alias]?.key as? SecretKey)?.let { KeyStore.SecretKeyEntry(it) }
    }

    private class AesGeneratorSpi : KeyGeneratorSpi() {
        private var alias: String? = null
        private var bits = 256
        private var random = SecureRandom()

        override fun engineInit(random: SecureRandom?) {
            random?.let { this.random = it }
        }

        override fun engineInit(keysize: Int, random: SecureRandom?) {
            require(keysize in setOf(128, 192, 256)) { "Ungültige AES-Schlüssellänge: $keysize" }
            bits = keysize
            engineInit(random)
        }

        /**
         * Reads the alias and key size of android.security.keystore.KeyGenParameterSpec by name,
         * so a spec from any class loader (Robolectric's sandboxes) is understood.
         */
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            requireNotNull(params) { "Ein KeyGenParameterSpec wird benötigt." }
            fun read(getter: String): Any? = runCatching { params.javaClass.getMethod(getter).invoke(params) }.getOrNull()
            alias = (read("getKeystoreAlias") as? String)?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("Der KeyGenParameterSpec nennt keinen Alias.")
            (read("getKeySize") as? Int)?.takeIf { it > 0 }?.let { engineInit(it, random) } ?: engineInit(random)
        }

        override fun engineGenerateKey(): SecretKey {
            val key = SecretKeySpec(ByteArray(bits / 8).also(random::nextBytes), "AES")
            alias?.let { entries[it] = Entry(key, Date()) }
            return key
        }
    }
}
