/*
 * Shows the seek bar position as a spacing multiplier: progress 25 gives 25 × 0.01 + 1.0, printed
 * "1.25", or "1,25" under a decimal-comma locale. The touch callbacks do nothing.
 */
package app.backup

import android.widget.SeekBar
import android.widget.TextView
import java.util.Locale

/** Line-spacing dialog: shows the SeekBar's percentage as a multiplier ("1.25"). */
class LineSpaceSeekBarListener(private val current: TextView) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        current.text = String.format(Locale.getDefault(), "%1\$4.2f", progress * 0.01f + 1.0f)
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {}

    override fun onStopTrackingTouch(seekBar: SeekBar) {}
}
