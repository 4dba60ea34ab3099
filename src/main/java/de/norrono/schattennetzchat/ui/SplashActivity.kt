package de.norrono.schattennetzchat.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.databinding.ActivitySplashBinding

class SplashActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashBinding
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The 1100 ms delay runs on the main thread; finish() removes the splash so Back from the
        // next screen leaves the app. Leaving the splash first cancels it in onDestroy.
        handler.postDelayed({
            val session = SessionManager(this)
            val target = if (session.isLoggedIn()) MainActivity::class.java else LoginActivity::class.java
            startActivity(Intent(this, target))
            finish()
        }, 1100)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
