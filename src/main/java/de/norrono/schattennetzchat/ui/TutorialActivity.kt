/*
 * Shows a fixed ten-step walkthrough one page at a time and records in shared preferences, per
 * user, that it was finished. onCreate works out which username the completion flag belongs to,
 * wires the buttons and Back to move currentStep, and renderStep redraws every view from the step
 * at that index. Finishing by Skip or by the last LOSLEGEN tap goes through completeTutorial,
 * which writes the flag and returns RESULT_OK. Leaving with Back on the first page writes nothing,
 * so shouldShow still returns true later. The companion's shouldShow and markCompleted build the
 * same key, so callers can check and set the flag without opening this screen.
 */
package de.norrono.schattennetzchat.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import de.norrono.schattennetzchat.auth.SessionManager
import de.norrono.schattennetzchat.databinding.ActivityTutorialBinding
import java.util.Locale

class TutorialActivity : AppCompatActivity() {
    private lateinit var binding: ActivityTutorialBinding
    /**
     * Set in onCreate before any listener can fire, and used only to build the completion key.
     */
    private lateinit var username: String
    /**
     * Index into steps; the guards in showPreviousStep and showNextStep keep it within
     * 0..steps.lastIndex, so steps[currentStep] never goes out of range.
     */
    private var currentStep = 0

    private val steps = listOf(
        TutorialStep(
            "👋",
            "Willkommen bei SCHATTENNETZ Chat",
            "Diese kurze Einführung erklärt dir alle wichtigen Funktionen. Unten wechselst du zwischen Chats, Kontakten, Code und Profil.",
            "Die Erklärung erscheint nur einmal und kann später im Profil erneut geöffnet werden."
        ),
        TutorialStep(
            "🕶️",
            "Profilbild und Profiltexte",
            "Tippe im Profil auf das Kamera-Symbol, um dein Profilbild auszuwählen. Es wird sofort als Vorschau gezeigt und automatisch hochgeladen. Der kleine Status erscheint in Listen und im Chatkopf. Der große Profiltext wird nur in der Profilansicht angezeigt.",
            "Profilbild, kleiner Status und Profiltext werden für deine Kontakte über den Server bereitgestellt."
        ),
        TutorialStep(
            "🙂",
            "Gefühls- und Emoji-Status",
            "Wähle eines der Gefühlsbilder, zum Beispiel glücklich, traurig, wütend, verliebt, müde oder entspannt. Ergänze auf Wunsch einen kurzen Text.",
            "Der Gefühlsstatus wird zusätzlich lokal auf deinem Handy gespeichert."
        ),
        TutorialStep(
            "🤝",
            "Kontakt-Code verwenden",
            "Im Bereich Code siehst du deinen eigenen Kontakt-Code. Gib den Code einer anderen Person ein, um einen Chat zu starten. Der Kontakt-Code ist nicht dasselbe wie der geheime Chat-Key.",
            "Erneuere deinen Kontakt-Code nur, wenn der bisherige nicht mehr verwendet werden soll."
        ),
        TutorialStep(
            "💬",
            "Chats und Nachrichten",
            "Alte Nachrichten stehen oben und neue Nachrichten unten. Das Eingabefeld bleibt beim Schreiben vor der Tastatur sichtbar. In der Chatübersicht findest du bestehende Unterhaltungen und ungelesene Nachrichten.",
            "Tippe auf das Profilbild oder den Namen im Chatkopf, um das Profil deines Kontakts zu öffnen."
        ),
        TutorialStep(
            "🔑",
            "Eigener Chat-Key pro Unterhaltung",
            "Jeder Chat besitzt einen eigenen zufälligen 256-Bit-Chat-Key. Öffne unten den Bereich Code, wähle dort die Unterhaltung aus und zeige oder scanne anschließend den eigenen Chat-Key-QR.",
            "Ein Chat-Key gehört ausschließlich zu genau dieser Unterhaltung."
        ),
        TutorialStep(
            "🔐",
            "Entschlüsselungspasswort",
            "Zusätzlich zum Chat-Key besitzt jeder Chat ein eigenes Entschlüsselungspasswort. Du kannst es manuell eingeben oder über den getrennten Entschlüsselungs-QR übernehmen.",
            "Ein eingegebenes oder gescanntes Passwort bleibt verschlüsselt auf diesem Handy gespeichert."
        ),
        TutorialStep(
            "▦",
            "Zwei getrennte QR-Codes",
            "Chat-Key und Entschlüsselung haben jeweils einen eigenen QR-Code. Wähle im Bereich Code zuerst die richtige Unterhaltung aus. Vor jedem Import bestätigt die App Kontaktname und Prüfwert, damit kein Schlüssel im falschen Chat gespeichert wird.",
            "QR-Codes sind so vertraulich wie Passwörter. Zeige sie nur dem vorgesehenen Gesprächspartner."
        ),
        TutorialStep(
            "🛡️",
            "Sicherheit und Speicherung",
            "Sind Chat-Key und Entschlüsselungspasswort vorhanden, werden neue Nachrichten Ende-zu-Ende verschlüsselt. Die Schlüssel werden mit dem Android Keystore geschützt und nicht als Klartext auf dem Server gespeichert.",
            "Fehlt ein Schlüssel, zeigt die App direkt an, welcher Schlüssel für den Chat noch benötigt wird."
        ),
        TutorialStep(
            "⚙️",
            "Privatsphäre und Hilfe",
            "Im Profil kannst du Zustell- und Lesebestätigungen einstellen, blockierte Nutzer verwalten, deinen Kontakt-Code kopieren und dich abmelden. Dort findest du auch den Button, um dieses Tutorial erneut zu öffnen.",
            "Fertig! Tippe auf LOSLEGEN und starte deinen ersten sicheren Chat."
        )
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTutorialBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val session = SessionManager(this)
        // A blank or whitespace-only extra counts as absent; for example "  Anna " becomes "Anna".
        val requestedUsername = intent.getStringExtra(EXTRA_USERNAME)
            ?.trim()
            ?.takeIf { it.isNotBlank() }
        // Falls back to the session's username and then to "default", matching the blank fallback
        // in completionKey so both paths land on the same key.
        username = requestedUsername ?: session.username.trim().ifBlank { "default" }

        binding.backButton.setOnClickListener { showPreviousStep() }
        binding.nextButton.setOnClickListener { showNextStep() }
        binding.skipButton.setOnClickListener { completeTutorial() }

        // The callback is always enabled, so Back steps through the pages instead of leaving; only
        // on the first page does it finish, without marking completion, leaving the activity's
        // default RESULT_CANCELED.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (currentStep > 0) {
                        showPreviousStep()
                    } else {
                        finish()
                    }
                }
            }
        )

        renderStep()
    }

    private fun showPreviousStep() {
        if (currentStep <= 0) return
        currentStep--
        renderStep()
    }

    private fun showNextStep() {
        // On the last page Next completes the tutorial instead of advancing, which is what keeps
        // currentStep from passing lastIndex.
        if (currentStep >= steps.lastIndex) {
            completeTutorial()
            return
        }
        currentStep++
        renderStep()
    }

    private fun renderStep() {
        val step = steps[currentStep]
        binding.symbolText.text = step.symbol
        binding.titleText.text = step.title
        binding.descriptionText.text = step.description
        binding.tipText.text = step.tip
        // For currentStep 2 this reads "Schritt 3 von 10".
        binding.stepText.text = "Schritt ${currentStep + 1} von ${steps.size}"
        // One dot per step with spaces only between dots; for currentStep 1 the result is "○ ● ○ ○
        // ○ ○ ○ ○ ○ ○".
        binding.progressText.text = buildString {
            steps.indices.forEach { index ->
                append(if (index == currentStep) "●" else "○")
                if (index < steps.lastIndex) append(' ')
            }
        }
        // Resets the scroll so a new page starts at its top even if the previous long description
        // was scrolled down.
        binding.contentScroll.scrollTo(0, 0)

        binding.backButton.isEnabled = currentStep > 0
        binding.backButton.alpha = if (currentStep > 0) 1f else 0.45f
        binding.nextButton.text = if (currentStep == steps.lastIndex) "LOSLEGEN" else "WEITER"
        // INVISIBLE rather than GONE keeps the skip button's layout space on the last page.
        binding.skipButton.visibility = if (currentStep == steps.lastIndex) View.INVISIBLE else View.VISIBLE
    }

    /**
     * Shared end point for Skip and for Next on the last page; both mark the current user as done.
     */
    private fun completeTutorial() {
        markCompleted(this, username)
        setResult(RESULT_OK)
        finish()
    }

    private data class TutorialStep(
        val symbol: String,
        val title: String,
        val description: String,
        val tip: String
    )

    companion object {
        const val EXTRA_USERNAME = "tutorial_username"

        private const val PREFS_NAME = "schattennetz_tutorial"
        /**
         * Part of every key, so raising it makes all stored flags unmatched and the tutorial shows
         * again for everyone.
         */
        private const val VERSION = 2

        /**
         * Returns true whenever no flag is stored under the user's key, so new or unknown
         * usernames see the tutorial.
         */
        fun shouldShow(context: Context, username: String): Boolean {
            val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return !preferences.getBoolean(completionKey(username), false)
        }

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a shouldShow call right after already returns false.
         */
        fun markCompleted(context: Context, username: String) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(completionKey(username), true)
                .apply()
        }

        /**
         * Trims and lowercases with Locale.ROOT so the key does not depend on the device language;
         * "  Anna " maps to "tutorial_v2_completed_anna", and a blank name maps to the "default"
         * key.
         */
        private fun completionKey(username: String): String {
            val safeUsername = username.trim().lowercase(Locale.ROOT).ifBlank { "default" }
            return "tutorial_v${VERSION}_completed_$safeUsername"
        }
    }
}
