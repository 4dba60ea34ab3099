/*
 * Registers a new account. It checks locally only that every field is filled, then sends all four
 * values to ChatApi.register on the IO dispatcher. On success it stores the returned token and
 * user in SessionManager before starting MainActivity in a cleared task. On failure it shows the
 * exception's message. Password and confirmation are not compared here; the server's refusal is
 * what reports a mismatch.
 */
package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.data.ChatApi
import de.norrono.schattennetzchat.databinding.ActivityRegisterBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RegisterActivity : AppCompatActivity() {
    private lateinit var binding: ActivityRegisterBinding
    private lateinit var session: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        session = SessionManager(this)

        binding.registerButton.setOnClickListener { register() }
        // The login screen is still below this one, so finishing returns to it.
        binding.backButton.setOnClickListener { finish() }
    }

    private fun register() {
        // Username and email are trimmed, but the passwords are not, so leading or trailing spaces
        // stay part of them.
        val username = binding.usernameInput.text?.toString()?.trim().orEmpty()
        val email = binding.emailInput.text?.toString()?.trim().orEmpty()
        val password = binding.passwordInput.text?.toString().orEmpty()
        val confirmation = binding.passwordConfirmationInput.text?.toString().orEmpty()
        // Username and email fail when blank, but the passwords only fail when empty. A password
        // made of spaces therefore reaches the server.
        if (username.isBlank() || email.isBlank() || password.isEmpty() || confirmation.isEmpty()) {
            showError("Bitte alle Felder ausfüllen.")
            return
        }
        // Disabling the button blocks a second submit while the request runs.
        setLoading(true)
        binding.errorText.isVisible = false
        lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) {
                    ChatApi.register(username, email, password, confirmation)
                }
                // The session is saved before MainActivity starts, so that screen already finds
                // the user logged in.
                session.save(result.token, result.user)
                startActivity(
                    Intent(this@RegisterActivity, MainActivity::class.java).apply {
                        // Clears the task so Back does not return to login or registration.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                    },
                )
                finish()
            } catch (exception: Exception) {
                showError(exception.message ?: "Registrierung fehlgeschlagen.")
            } finally {
                // Runs after success too, while the activity is already finishing. After a failure
                // it re-enables the button for another try.
                setLoading(false)
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        binding.progress.isVisible = loading
        binding.registerButton.isEnabled = !loading
    }

    private fun showError(message: String) {
        binding.errorText.text = message
        binding.errorText.isVisible = true
    }
}
