package app.editor

import android.content.SharedPreferences

class PreferenceChangeListener(val owner: EditorFragment)
	: SharedPreferences.OnSharedPreferenceChangeListener {

	override fun onSharedPreferenceChanged(sharedPrefs: SharedPreferences?, key: String?) {
		with(owner) {
			// Every key sets reloading; only the four keys below also set busy.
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
