/*
 * Measures the usable window size in pixels for the activity. From Android R on, it subtracts
 * system bar insets from the current window bounds; earlier versions read the default display's
 * metrics.
 */
package app.editor

import android.util.DisplayMetrics
import android.view.WindowInsets
import app.datastore.DispatchLambda
import jp.sysara.pandora.jotaplus.JotaActivity
import jp.sysara.pandora.jotaplus.Main
import config.AppFlags

class WindowSizeHelper(activity: Main) {
    val activity: JotaActivity = activity
    /**
     * Kotlin's lazy runs the DispatchLambda only on the first read of value, not at construction.
     */
    val lazyHelper: Lazy<Any?> = lazy(DispatchLambda(this, 10))

    fun getWindowSize(): Pair<Float, Float> {
        if (AppFlags.isAndroidR) {
            val metrics = activity.windowManager.currentWindowMetrics
            val windowInsets = metrics.windowInsets
            // Insets ignoring visibility count the bars even while hidden: bounds of 1080 by 2400
            // with 63 top and 126 bottom give 1080 by 2211.
            val insets = windowInsets.getInsetsIgnoringVisibility(
                WindowInsets.Type.systemBars()
            )
            val w = metrics.bounds.width() - insets.left - insets.right
            val h = metrics.bounds.height() - insets.top - insets.bottom
            return w.toFloat() to h.toFloat()
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics( displayMetrics )
            return displayMetrics.widthPixels.toFloat() to displayMetrics.heightPixels.toFloat()
        }
    }

    companion object {
        val sessionSalt: Long = (Math.random()*123456).toLong()
    }
}
