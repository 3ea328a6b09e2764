/*
 * A Drawable that paints nothing and ignores alpha and color filters, reporting the constructor's
 * width and height as both its intrinsic and minimum size.
 */
package app.editor

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

/**
 * A trivial drawable which always returns the same size.
 */
class FixedSizeDrawable(
    private val width: Int,
    private val height: Int
) : Drawable() {
    override fun draw(canvas: Canvas) {
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        // Reported as translucent so the framework does not treat its area as opaque.
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int = width
    override fun getIntrinsicHeight(): Int = height
    override fun getMinimumWidth(): Int = width
    override fun getMinimumHeight(): Int = height
}
