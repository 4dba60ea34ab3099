package de.norrono.schattennetzchat.ui

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import de.norrono.schattennetzchat.R
import de.norrono.schattennetzchat.databinding.DialogQrCodeBinding
import de.norrono.schattennetzchat.security.QrCodeRenderer

object QrCodeDialog {
    /**
     * The content is rendered into the bitmap at once, so callers may wipe the secrets it was
     * built from as soon as this returns.
     */
    fun show(
        activity: AppCompatActivity,
        title: String,
        description: String,
        content: String,
        footer: String,
    ) {
        val binding = DialogQrCodeBinding.inflate(activity.layoutInflater)
        // About three quarters of the screen width, kept between 512 and 1024 pixels so the
        // modules stay sharp on small screens and the bitmap small on large ones.
        val sizePx = (activity.resources.displayMetrics.widthPixels * 3 / 4).coerceIn(512, 1024)
        val logoDrawable = requireNotNull(ContextCompat.getDrawable(activity, R.drawable.chat_logo))
        // The renderer scales the logo to its slot, so a quarter of the code is ample resolution.
        val logo = logoDrawable.toBitmap(sizePx / 4, sizePx / 4)
        binding.qrTitleText.text = title
        binding.qrSubtitleText.text = description
        binding.qrWarningText.text = footer
        binding.qrImage.setImageBitmap(QrCodeRenderer.render(content, sizePx, logo))
        AlertDialog.Builder(activity)
            .setView(binding.root)
            .setPositiveButton("Schließen", null)
            .show()
    }
}
