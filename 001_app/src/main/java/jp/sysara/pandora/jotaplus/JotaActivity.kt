package jp.sysara.pandora.jotaplus

import android.graphics.drawable.Drawable
import androidx.appcompat.app.AppCompatActivity

/**
 * The app's base activity.
 */
abstract class JotaActivity : AppCompatActivity() {

    fun setLogo(resId: Int) {
        supportActionBar?.setLogo(resId)
    }

    fun setLogo(drawable: Drawable?) {
        supportActionBar?.setLogo(drawable)
    }
}
