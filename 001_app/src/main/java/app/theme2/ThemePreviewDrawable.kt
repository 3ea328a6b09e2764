/*
 * Paints a theme swatch over the whole canvas: topColor fills it, bandColor covers the bottom
 * fifth, and a lineColor line marks the right edge. One Paint is reused, recolored before each
 * shape.
 */
package app.theme2

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class ThemePreviewDrawable(
    val topColor: Int,
    val bandColor: Int,
    val lineColor: Int
) : Drawable() {

    val paint = Paint()

    override fun draw(canvas: Canvas) {
        val w = canvas.width.toFloat()
        val h = canvas.height.toFloat()

        // Background (full height)
        paint.color = topColor
        canvas.drawRect(0f, 0f, w, h, paint)

        // Bottom band (20% height)
        paint.color = bandColor
        canvas.drawRect(0f, h * 0.8f, w, h, paint)

        // Vertical line
        paint.color = lineColor
        // For h = 100 the line spans y 25 to 75 at x = w - 1.
        canvas.drawLine(w - 1f, h * 0.25f, w - 1f, h * 0.75f, paint)
    }

    /**
     * Alpha and color filters are ignored.
     */
    override fun setAlpha(alpha: Int) {}
    override fun setColorFilter(colorFilter: ColorFilter?) {}
    override fun getOpacity(): Int = PixelFormat.UNKNOWN
}
