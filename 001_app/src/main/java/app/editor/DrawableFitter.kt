/*
 * Fits a drawable into a fixed width by height box at the given display metrics. fitDrawable turns
 * null into an empty fixed-size drawable. It draws an oversized drawable scaled and centered onto
 * a new bitmap of exactly the box size, and draws one that is smaller in both dimensions centered
 * at its own size onto such a bitmap. Every call reuses the canvas and the bounds rectangle, so
 * calls on one instance must not overlap.
 */
package app.editor

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.PaintDrawable
import android.util.DisplayMetrics

class DrawableFitter(
    private val width: Int,
    private val height: Int,
    private val metrics: DisplayMetrics
) {
    // scale and move the drawable to fit
    // width and height
    private val savedBounds = Rect()
    private val canvas = Canvas()

    init {
        // Clears the dither flag and sets bitmap filtering on every paint drawn through this
        // canvas, so scaled bitmaps are smoothed.
        canvas.drawFilter =
            PaintFlagsDrawFilter(
                Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG
            )
    }

    public fun fitDrawable(ret: Drawable?): Drawable
    {
        var ret = ret
        try {
            if (ret == null) {
                ret = FixedSizeDrawable(width, height)
            } else {
                // A PaintDrawable gets the box size as its intrinsic size, so both size
                // comparisons below see equal sizes and it is returned resized but otherwise
                // unchanged.
                if (ret is PaintDrawable) {
                    (ret as PaintDrawable).setIntrinsicWidth(width)
                    (ret as PaintDrawable).setIntrinsicHeight(height)
                } else if (ret is BitmapDrawable) {
                    val bitmapDrawable = ret as BitmapDrawable
                    // A bitmap density of 0 means no declared density; giving it the display
                    // metrics makes the intrinsic size read below reflect that density.
                    if (bitmapDrawable.bitmap.density == 0) {
                        bitmapDrawable.setTargetDensity(metrics)
                    }
                }

                val drawableWidth = ret.intrinsicWidth
                val drawableHeight = ret.intrinsicHeight

                // A drawable with no positive intrinsic size is returned as it is. So is one that
                // matches the box in one dimension and is smaller in the other, since neither
                // branch below takes it.
                if (drawableWidth > 0 && drawableHeight > 0) {
                    // create a new bitmap and scale the drawable
                    // to fit into it
                    if ((width < drawableWidth) || (height < drawableHeight)) {
                        val scaledWidth: Int
                        val scaledHeight: Int
                        // Scaling follows the longer side. For a 96 by 96 box and a 192 by 128
                        // drawable, ratio is 1.5, so it is drawn 96 by 64 at x 0, y 16. A square
                        // drawable fills the whole box.
                        val ratio =
                            drawableWidth.toFloat() / drawableHeight
                        if (drawableWidth > drawableHeight) {
                            scaledWidth = width
                            scaledHeight = (scaledWidth / ratio).toInt()
                        } else if (drawableHeight > drawableWidth) {
                            scaledHeight = height
                            scaledWidth = (scaledHeight * ratio).toInt()
                        } else {
                            scaledWidth = width
                            scaledHeight = height
                        }

                        val x = (width - scaledWidth) / 2
                        val y = (height - scaledHeight) / 2

                        try {
                            // An opaque drawable gets the 16-bit RGB_565 format without alpha;
                            // anything else keeps ARGB_8888 for transparency.
                            val bitmap =
                                Bitmap.createBitmap(
                                    width,
                                    height,
                                    if ((ret!!.opacity != PixelFormat.OPAQUE)
                                    ) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
                                )
                            canvas.setBitmap(bitmap)
                            // The caller's bounds are saved and restored after drawing, so the
                            // passed drawable is left as it was and only the new BitmapDrawable is
                            // returned.
                            savedBounds.set(ret.bounds)
                            ret.setBounds(x, y, x + scaledWidth, y + scaledHeight)
                            ret.draw(canvas)
                            ret.setBounds(savedBounds)
                            ret = BitmapDrawable(bitmap)
                            ret.setTargetDensity(metrics)
                        } catch (t: Throwable) {
                            // fall back to an empty drawable of the scaled size
                            ret = FixedSizeDrawable(scaledWidth, scaledHeight)
                        }
                    } else if ((drawableWidth < width) && (drawableHeight < height)) {
                        val bitmap =
                            Bitmap.createBitmap(
                                width,
                                height,
                                Bitmap.Config.ARGB_8888
                            )
                        canvas.setBitmap(bitmap)

                        savedBounds.set(ret!!.bounds)

                        // Centered without scaling: a 48 by 48 drawable in a 96 by 96 box gets
                        // bounds 24,24 to 72,72.
                        val x = (width - drawableWidth) / 2
                        val y = (height - drawableHeight) / 2

                        ret.setBounds(
                            x,
                            y,
                            (x + drawableWidth),
                            (y + drawableHeight)
                        )
                        ret.draw(canvas)
                        ret.setBounds(savedBounds)
                        ret = BitmapDrawable(bitmap)
                        ret.setTargetDensity(metrics)
                    }
                }
            }
        } catch (t: Throwable) {
            // Any throwable from inspecting or drawing that the inner handler does not catch
            // yields an empty drawable of the box size.
            ret = FixedSizeDrawable(width, height)
        }
        return ret!!
    }
}
