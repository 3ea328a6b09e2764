/*
 * Animates the switch between neighbouring child editors by drawing two cached bitmaps side by
 * side. flick captures both views' drawing caches, sets the offsets and marks the slide running,
 * then launches PagerScrollAnimation with this pager on the app scope. dispatchDraw paints both
 * bitmaps at offset while scrollState is 1.
 */
package jp.sysara.pandora.jotaplus

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import app.editor.PagerScrollAnimation
import config.AppFlags
import kotlinx.coroutines.launch

/**
 * Holds one editor a tab. A flick slides the shown editor out and its neighbour in
 * ([PagerScrollAnimation]), then selects the neighbour's tab through [matchListener].
 */
class EditorPager(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /** EF's ReplaceAllCallback (its owner selects the tab); Main sets it. */
    var matchListener: Any? = null
    /**
     * Start time in milliseconds and the outgoing editor's offsets in pixels.
     */
    var startTime = 0L
    var startOffset = 0
    var targetOffset = 0
    var offset = 0
    /** 0 = idle, 1 = sliding. */
    var scrollState = 0
    /** The editor sliding out and its drawing cache. */
    var cacheView: View? = null
    var cacheBitmap: Bitmap? = null
    /** The editor sliding in and its drawing cache. */
    var snapshotView: View? = null
    /**
     * Holds the incoming editor's drawing cache; dispatchDraw uses it only when it is a Bitmap.
     */
    var snapshotFlag: Any? = null

    /**
     * Slides from [current] to the editor beside it: direction 1 = the next one, -1 = the previous
     * one. Does nothing while a slide runs or when there is no such editor.
     */
    fun flick(current: View, direction: Int) {
        // getChildAt gives null past either end, so the first or last editor cannot slide outward.
        val next = getChildAt(indexOfChild(current) + direction)
        // A zero width means there is no layout yet and nothing to slide; a slide already running
        // also blocks a new one.
        if (scrollState != 0 || next == null || width == 0) return
        current.isDrawingCacheEnabled = true
        cacheView = current
        cacheBitmap = current.drawingCache
        next.isDrawingCacheEnabled = true
        snapshotView = next
        snapshotFlag = next.drawingCache
        startOffset = 0
        offset = 0
        // Direction 1 at width 1080 gives -1080: the editors move left and the next one comes in
        // from the right.
        targetOffset = -direction * width
        startTime = System.currentTimeMillis()
        // Set before the launch, so a second flick during the slide returns at once.
        scrollState = 1
        AppFlags.appScope.launch(block = PagerScrollAnimation(this))
    }

    override fun dispatchDraw(canvas: Canvas) {
        val out = cacheBitmap
        val into = snapshotFlag as? Bitmap
        // When idle, or without both caches, the children draw normally.
        if (scrollState == 0 || out == null || into == null) {
            super.dispatchDraw(canvas)
            return
        }
        // The incoming bitmap sits one width beyond the outgoing one, on the side it enters from.
        // With offset -300 and width 1080, the outgoing bitmap is drawn at -300 and the incoming
        // one at 780.
        val side = if (targetOffset < 0) width else -width
        canvas.drawBitmap(out, offset.toFloat(), 0f, null)
        canvas.drawBitmap(into, (offset + side).toFloat(), 0f, null)
    }
}
