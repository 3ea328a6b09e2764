/*
 * Opens a settings dialog chosen by flags when a view preference is clicked. Flags 0 to 2 pass a
 * key pair, a label and a comment to the license manager's showWidthDialog, and only the TAB pair
 * gets 1 as the last argument. Any other flag builds the line-spacing dialog here: it shows
 * LINE_SPACE on a seek bar and a label, and LineSpaceSeekBarListener keeps the label in step while
 * the bar moves. The OK button hands the bar to DialogClickListener.
 */
package app.backup

import android.widget.SeekBar
import android.widget.TextView

import androidx.preference.Preference

import app.rescue.DialogClickListener

import androidx.appcompat.app.AlertDialog

import java.util.Locale

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.ViewPreferenceFragment

class ViewPreferenceClickListener(
    private val fragment: ViewPreferenceFragment,
    private val flags: Int
) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        when (flags) {
            0 -> fragment.licenseManagerLazy.value.showWidthDialog(
                "WRAPCHAR_P", "WRAPWIDTH_P", R.string.label_wrapwidth_p, R.string.comment_wrapwidth, 0
            )
            1 -> fragment.licenseManagerLazy.value.showWidthDialog(
                "WRAPCHAR_L", "WRAPWIDTH_L", R.string.label_wrapwidth_l, R.string.comment_wrapwidth, 0
            )
            2 -> fragment.licenseManagerLazy.value.showWidthDialog(
                "TAB_CHAR", "TAB_WIDTH", R.string.label_tabwidth, R.string.comment_tabwidth, 1
            )
            else -> {
                // line spacing dialog: the stored value is a percentage added to 1.0
                val manager = fragment.licenseManagerLazy.value
                val view = manager.activity.layoutInflater.inflate(R.layout.linespace, null)
                view.findViewById<TextView>(R.id.message).setText(R.string.message_line_space)
                val current = view.findViewById<TextView>(R.id.current)
                val bar = view.findViewById<SeekBar>(R.id.seekbar)
                // An unset LINE_SPACE reads as 0, so the bar starts at its left end and the label
                // shows 1.00.
                val progress = manager.getPrefs().getInt("LINE_SPACE", 0)
                bar.progress = progress
                // The label shows the value as a factor with two decimals, padded to width four: a
                // stored 25 gives 0.25 + 1.0, shown as 1.25.
                current.text = String.format(Locale.getDefault(), "%1\$4.2f", progress * 0.01f + 1.0f)
                bar.setOnSeekBarChangeListener(LineSpaceSeekBarListener(current))
                val builder = AlertDialog.Builder(manager.context)
                builder.setTitle(R.string.label_line_space)
                builder.setView(view)
                builder.setPositiveButton(R.string.label_ok, DialogClickListener(manager, bar))
                builder.setNegativeButton(R.string.label_cancel, null)
                builder.show()
            }
        }
        // Every flag, including the line-spacing branch, reports the click as handled.
        return true
    }
}
