/*
 * Runs one of two editor actions for an EditorFragment. Type 0 closes the current tab, and any
 * other type asks an external scripting app to run the open file. When only one tab is left,
 * closing either closes it and launches BackPressDelayed, in the content-provider build with
 * startup mode "startup_new", or finishes the activity.
 */
package app.editor

import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import jp.sysara.pandora.text.CoroutineUtils
import config.AppFlags

class TabActionRunnable(val owner: EditorFragment, val type:Int): Runnable {
    override fun run() {
        if(type ==0) {
            owner.activity.setIntent(null)
            //タブ閉じる
            val tabs = owner.tabLayout
            if (tabs.getTabCount() == 1) {
                if (AppFlags.ContentProviderOnly && "startup_new" == owner.settings.startupMode) {
                    owner.closeTab(0)

                    CoroutineUtils.launch(
                        owner.activity.lifecycleScope
                        ,
                        null, BackPressDelayed(owner,null),3
                    )
                } else {
                    owner.activity.finish()
                }
            } else {
                val pos = tabs.getSelectedTabPosition()
                // -1 means no tab is selected, so nothing is saved or closed.
                if (pos != -1) {
                    owner.saveCursorPosition()

                    owner.closeTab(pos)

                }
            }
        }else {
            //スクリプト実行
            if (!AppFlags.DocumentProviderLite) {
                try {

                    val launchIntent = Intent()

                    launchIntent.setAction("com.googlecode.android_scripting.action.LAUNCH_FOREGROUND_SCRIPT")
                    // The script path is the editor's current file name.
                    launchIntent.putExtra("com.googlecode.android_scripting.extra.SCRIPT_PATH",
                        owner.editor.getFilename()
                    )
                    launchIntent.setClassName(
                        "com.googlecode.android_scripting",
                        "com.googlecode.android_scripting.activity.ScriptingLayerServiceLauncher"
                    )

                    // If the scripting app is not installed, ActivityNotFoundException is
                    // swallowed and the action does nothing.
                    owner.activity.startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                } // ignore
            }
        }

    }
}
