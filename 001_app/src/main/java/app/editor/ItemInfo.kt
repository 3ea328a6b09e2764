/*
 * Holds an entry's icon, title, path and summary, and lazily creates one drawable fitter sized to
 * the app icon dimension.
 */
package app.editor

import android.content.Context
import android.graphics.drawable.Drawable
import jp.sysara.pandora.jota.plus.R

class ItemInfo {
    var icon: Drawable? = null
    var title: CharSequence? = null
    var path: String? = null
    var summary: String? = null
    fun getResizer(context: Context): DrawableFitter {
        if (resizer == null) {
            val resources = context.resources
            val iconsize = resources.getDimension(R.dimen.app_icon_size).toInt()
            resizer = DrawableFitter(iconsize, iconsize, resources.displayMetrics)
        }
        return resizer!!
    }
    companion object {
        /**
         * Shared by all instances, so the size from the first context used stays in effect.
         */
        var resizer: DrawableFitter? = null
    }
}
