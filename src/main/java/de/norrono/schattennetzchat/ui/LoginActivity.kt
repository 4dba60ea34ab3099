/*
 * Handles sign-in: the form is checked locally, ChatApi.login runs on the IO dispatcher, and on
 * success the returned token and user are saved through SessionManager before MainActivity opens
 * and this screen finishes. Any failure is shown in errorText, and the register link opens
 * RegisterActivity instead.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.databinding.ActivityLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {
    private lateinit var binding: ActivityLoginBinding
    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Created before the click listeners are set, so login() always finds it initialised.
        session = SessionManager(this)

        binding.loginButton.setOnClickListener { login() }
        binding.registerLink.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    private fun login() {
        // Missing text gives an empty string, and surrounding spaces are removed from the login
        // name.
        val login = binding.loginInput.text?.toString()?.trim().orEmpty()
        // The password is sent as typed, without trimming.
        val password = binding.passwordInput.text?.toString().orEmpty()
        // Empty fields are caught here, so no request is sent for them.
        if (login.isBlank() || password.isEmpty()) {
            showError("Bitte Benutzername oder E-Mail und Passwort eingeben.")
            return
        }
        setLoading(true)
        // An error from an earlier attempt is hidden before the new request starts.
        binding.errorText.isVisible = false
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { ChatApi.login(login, password) }
                // Back on the main thread here, since only the request itself was moved to IO.
                session.save(result.token, result.user)
                startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                finish()
            } catch (exception: Exception) {
                // The exception's own message is shown when there is one, otherwise a generic
                // failure text.
                showError(exception.message ?: "Anmeldung fehlgeschlagen.")
            } finally {
                // Runs after both success and failure, so the button is enabled again even when an
                // error is shown.
                setLoading(false)
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        // The button stays disabled while a request runs, so a second tap cannot start another.
        binding.progress.isVisible = loading
        binding.loginButton.isEnabled = !loading
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.isVisible = true
    }
}
