package androidx.preference

import java.io.Serializable

// The settings screens' listeners are written against the R8 names of the two AndroidX
// preference listener interfaces; these adapt them to the real ones.

/** Preference.OnPreferenceClickListener as the settings code implements it. */
interface n_2 : Preference.OnPreferenceClickListener {
    fun b(preference: Preference)

    override fun onPreferenceClick(preference: Preference): Boolean {
        b(preference)
        return true
    }
}

/** Preference.OnPreferenceChangeListener as the settings code implements it. */
interface m_2 : Preference.OnPreferenceChangeListener {
    fun g(p: Preference, newValue: Serializable): Boolean

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean =
        g(preference, newValue as Serializable)
}

/** The default preferences file's name, as the settings import code asks for it. */
object f0_2 {
    fun b(context: android.content.Context): String = context.packageName + "_preferences"
}

/** Line-spacing dialog: shows the SeekBar's percentage as a multiplier ("1.25"). */
class k0_2(private val current: android.widget.TextView, @Suppress("UNUSED_PARAMETER") kind: Int) :
    android.widget.SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: android.widget.SeekBar, progress: Int, fromUser: Boolean) {
        current.text = String.format(java.util.Locale.getDefault(), "%1\$4.2f", progress * 0.01f + 1.0f)
    }

    override fun onStartTrackingTouch(seekBar: android.widget.SeekBar) {}

    override fun onStopTrackingTouch(seekBar: android.widget.SeekBar) {}
}
