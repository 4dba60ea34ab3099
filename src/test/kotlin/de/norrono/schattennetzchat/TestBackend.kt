package de.norrono.schattennetzchat

import de.norrono.schattennetzchat.stubs.AndroidKeyStoreStub
import de.norrono.schattennetzchat.stubs.ChatServerStub
import java.lang.management.ManagementFactory
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.security.KeyStore
import javax.management.ObjectName
import javax.management.StandardMBean

/**
 * Puts the app in front of the chat server stand-in: starts [ChatServerStub] once per JVM,
 * installs the in-memory Android Keystore provider, and routes `https://chat-backend.example/…`
 * to `http://127.0.0.1:PORT/…`, so ChatApi keeps its URLs. Other https hosts keep the JDK's
 * handler; other protocols are left alone.
 *
 * Everything is JVM-wide and set up once, even when Robolectric loads this class again in a
 * sandbox class loader: the port sits in a system property, and [reset] reaches the running
 * stand-in through the platform MBean server.
 */
object TestBackend {
    const val HOST = "chat-backend.example"
    private const val PORT_PROPERTY = "schattennetz.test.backend.port"
    private val RESET_BEAN = ObjectName("de.norrono.schattennetzchat:type=TestBackend,name=reset")

    val port: Int get() = ensureStarted()

    /** Starts everything on first use and returns the stand-in's port. */
    fun ensureStarted(): Int = synchronized(URL::class.java) {
        AndroidKeyStoreStub.install()
        System.getProperty(PORT_PROPERTY)?.toIntOrNull()?.let { return it }
        val stub = ChatServerStub()
        val port = stub.start()
        ManagementFactory.getPlatformMBeanServer().registerMBean(StandardMBean(Runnable { stub.reset() }, Runnable::class.java), RESET_BEAN)
        routeBackendHost()
        System.setProperty(PORT_PROPERTY, port.toString())
        port
    }

    /** Forgets all accounts, chats and stored keys, for tests that need a clean backend. */
    fun reset() {
        ensureStarted()
        ManagementFactory.getPlatformMBeanServer().invoke(RESET_BEAN, "run", null, null)
        val keyStore = KeyStore.getInstance(AndroidKeyStoreStub.NAME).apply { load(null) }
        keyStore.aliases().toList().forEach(keyStore::deleteEntry)
    }

    private fun routeBackendHost() {
        // Made before the factory is set, this URL holds the JDK's https handler; URLs built
        // against it inherit that handler.
        val jdkHttps = URL("https://$HOST/")
        val handler = object : URLStreamHandler() {
            override fun openConnection(url: URL): URLConnection = openConnection(url, null)

            override fun openConnection(url: URL, proxy: Proxy?): URLConnection {
                if (url.host.equals(HOST, ignoreCase = true)) {
                    val port = System.getProperty(PORT_PROPERTY)?.toInt() ?: error("Chat server stand-in not started.")
                    return URL("http", "127.0.0.1", port, url.file).openConnection()
                }
                val target = URL(jdkHttps, url.toExternalForm())
                return if (proxy == null) target.openConnection() else target.openConnection(proxy)
            }

            override fun getDefaultPort() = 443
        }
        URL.setURLStreamHandlerFactory { protocol -> if (protocol.equals("https", ignoreCase = true)) handler else null }
    }
}
