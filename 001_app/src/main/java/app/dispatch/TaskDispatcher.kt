package app.dispatch

import androidx.preference.Preference
import app.rescue.SparseCache
import java.io.Serializable

/** The preference-change form TaskDispatcher answers (its g, with the value as it comes). */
interface PreferenceChangeHandler : Preference.OnPreferenceChangeListener {
    fun g(preference: Preference, newValue: Serializable?): Boolean

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean =
        g(preference, newValue as? Serializable)
}

/**
 * Shared callback object; [type] selects which body each callback runs. In the app only type 6 is
 * built: the Rescue Center's enable switch (ENABLE_RESCUE_CENTER). The library callbacks merged
 * into this class are kept apart in TaskDispatcherInternals.kt.
 */
class TaskDispatcher(val type: Int) : PreferenceChangeHandler {

    /**
     * A value that is not a Boolean leaves the cache flag unchanged.
     */
    override fun g(preference: Preference, newValue: Serializable?): Boolean {
        if (newValue is Boolean) {
            SparseCache.enabled = newValue
        }
        // Returning true lets the preference keep the new value in every case.
        return true
    }
}
