/*
 * Renders text as a square QR code bitmap with a rounded, outlined badge holding a logo at its
 * centre. render has ZXing build a module matrix scaled to the requested pixel size and copies it
 * into an ARGB bitmap. It then hands that bitmap to drawCenterLogo, which paints over its middle
 * in place.
 */
package de.norrono.schattennetzchat.security

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

object QrCodeRenderer {
    fun render(
        content: String,
        sizePx: Int,
        centerLogo: Bitmap,
    ): Bitmap {
        // Error correction level H lets the code still scan although the centre badge hides some
        // modules; the margin adds a quiet zone two modules wide.
        val matrix = MultiFormatWriter().encode(
            content,
            BarcodeFormat.QR_CODE,
            sizePx,
            sizePx,
            mapOf(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 2,
            ),
        )
        val bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888)
        val foreground = Color.rgb(3, 24, 43)
        val pixels = IntArray(sizePx * sizePx)
        for (y in 0 until sizePx) {
            val offset = y * sizePx
            for (x in 0 until sizePx) {
                // The BitMatrix is indexed as column, then row, and true marks a dark module.
                pixels[offset + x] = if (matrix[x, y]) foreground else Color.WHITE
            }
        }
        // Writes the whole row-major array in one call, with a stride of sizePx.
        bitmap.setPixels(pixels, 0, sizePx, 0, 0, sizePx, sizePx)
        drawCenterLogo(bitmap, centerLogo)
        return bitmap
    }

    /**
     * Uses qr.width for both axes, relying on render producing a square bitmap. For 500 px this
     * gives a white badge 120 px wide from 190 to 310 with 21.6 px corners, a blue outline 4 px
     * thick, and a logo 90 px wide from 205 to 295.
     */
    private fun drawCenterLogo(qr: Bitmap, logo: Bitmap) {
        val canvas = Canvas(qr)
        val backgroundSize = qr.width * 0.24f
        val logoSize = qr.width * 0.18f
        val left = qr.width / 2f - backgroundSize / 2f
        val right = left + backgroundSize
        val destination = RectF(left, left, right, right)
        val logoDestination = RectF(
            qr.width / 2f - logoSize / 2f,
            qr.width / 2f - logoSize / 2f,
            qr.width / 2f + logoSize / 2f,
            qr.width / 2f + logoSize / 2f,
        )
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
        }
        canvas.drawRoundRect(destination, backgroundSize * 0.18f, backgroundSize * 0.18f, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = qr.width * 0.008f
        paint.color = Color.rgb(21, 155, 255)
        canvas.drawRoundRect(destination, backgroundSize * 0.18f, backgroundSize * 0.18f, paint)
        paint.style = Paint.Style.FILL
        // Clips the logo to a rounded square with the same corner ratio as the badge; save and
        // restore keep the clip from affecting later drawing on this canvas.
        val clip = Path().apply {
            addRoundRect(logoDestination, logoSize * 0.18f, logoSize * 0.18f, Path.Direction.CW)
        }
        canvas.save()
        canvas.clipPath(clip)
        // A null source rectangle scales the whole logo into the 18% square, stretching it if the
        // logo is not square.
        canvas.drawBitmap(logo, null, logoDestination, paint)
        canvas.restore()
    }
}
