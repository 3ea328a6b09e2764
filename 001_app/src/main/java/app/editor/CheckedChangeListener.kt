/*
 * Routes a checkbox toggle by kind. Kind 0 hands the activity and checkbox to the add-phrase
 * screen's handler. Any other kind treats them as a voice-input screen and a preference store, and
 * it saves the autospace value.
 */
package app.editor

import android.content.SharedPreferences
import android.widget.CheckBox
import android.widget.CompoundButton
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.jotaplus.JotaActivity
import jp.sysara.pandora.mushrooms.VoiceInputActivity

class CheckedChangeListener(val activity: JotaActivity,val target:Any,val kind: Int) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        when(kind){
            0 ->{
                // These casts throw if the kind does not match the activity and target that were
                // passed in.
                val a = activity as AddPhraseActivity
                val b = target as CheckBox
                AddPhraseActivity.onOptionChecked(a,b)
            }
            else ->{
                val a = activity as VoiceInputActivity
                val b = target as SharedPreferences
                // The list is redrawn only when there are results; the toggle is saved either way.
                if (!a.results.isEmpty()) {
                    a.updateResults()
                }
                b.edit().putBoolean("autospace", isChecked).apply()
            }
        }
    }
}
