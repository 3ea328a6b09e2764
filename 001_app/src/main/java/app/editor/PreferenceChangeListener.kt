/*
 * On any shared-preference change, sets the editor fragment's reloading flag. Changes to the
 * viewer mode, theme, orientation or auto-capitalize keys also set busy.
 */
package app.editor

import android.content.SharedPreferences

class PreferenceChangeListener(val owner: EditorFragment)
	: SharedPreferences.OnSharedPreferenceChangeListener {

	override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
		with(owner) {
			reloading = true
			when (key) {
				"VIEWER_MODE",
				"THEME",
				"KEY_ORIENTATION",
				"KEY_AUTO_CAPITALIZE" -> {
					busy = true
				}
			}
		}
	}
}
