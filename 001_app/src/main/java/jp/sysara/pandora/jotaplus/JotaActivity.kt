/*
 * Base activity for the app's screens. Before the window is built, it applies the theme that the
 * lazily created ThemeManager reports. Once creation is complete, it starts the startup work in
 * the activity's lifecycle scope.
 */
package jp.sysara.pandora.jotaplus

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.datastore.DispatchLambda
import app.editor.StartupLauncher
import app.theme2.ThemeManager
import kotlinx.coroutines.launch

/**
 * The app's base activity. It applies the theme chosen under the "THEME" setting.
 */
abstract class JotaActivity : AppCompatActivity() {

    /**
     * Built on the first call to themeManager(), so every later call in this activity returns the
     * same manager.
     */
    private val themeLazy = lazy(DispatchLambda(this, 5))

    fun themeManager(): ThemeManager = themeLazy.value as ThemeManager

    override fun onCreate(savedInstanceState: Bundle?) {
        // Main brings its own toolbar, so it takes the NoActionBar variant of the theme
        val themeInfo = themeManager().themeInfo
        // setTheme has to run before super.onCreate and any setContentView, because a theme set
        // later does not reach views that are already inflated.
        setTheme(if (this is Main) themeInfo.mainTheme else themeInfo.activityTheme)
        super.onCreate(savedInstanceState)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // The content view is set by now: the busy flag shows on its progress bar
        lifecycleScope.launch { StartupLauncher(this@JotaActivity).run() }
    }

    fun setLogo(resId: Int) {
        // The safe call makes this a no-op on screens without a support action bar.
        supportActionBar?.setLogo(resId)
    }

    fun setLogo(drawable: Drawable?) {
        supportActionBar?.setLogo(drawable)
    }
}
