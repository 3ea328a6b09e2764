/*
 * Saves a picked intent into preferences and reports its app name: a null intent changes nothing,
 * otherwise value1 goes under key1 and the intent's URI form under key2.
 */
package app.backup

import android.content.Intent
import android.content.SharedPreferences

class IntentResultHandler(
    val owner: LicenseManager,
    val key1: String,
    val value1: String,
    val key2: String,
    val callback: AppNameSelectLambda
) : (Intent?) -> Unit {
    override fun invoke(intent: Intent?) {
        if (intent != null) {
            val editor: SharedPreferences.Editor = owner.getPrefs().edit().putString(key1, value1)
            val s = intent.toUri(0)
            editor.putString(key2, s).apply()
            // A missing extra is passed on as an empty name.
            val stringExtra = intent.getStringExtra("jota_text_editor_extra_appname") ?: ""
            callback(stringExtra)
        }
    }
}
