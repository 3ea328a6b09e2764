/*
 * Handles clicks on the color picker screen, with the action chosen by kind: kind 0 closes the
 * activity, and kind 1 sets result code 1 and then closes it. Any other kind reads the clicked
 * view's ColorName tag. A nonzero color is stored in the activity field chosen by its mode, and
 * then the preview is redrawn. A zero color opens a dialog with a single-line text field whose OK
 * button goes to a DialogConfirmListener.
 */
package app.editor

import android.text.InputFilter
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.ColorPickerActivity

/**
 * OnClickListener that holds the color picker activity and selects its action by kind.
 */
class ColorPickerClickListener(
    private val activity: ColorPickerActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                activity.finish()
            }
            1 -> {
                // Code 1 equals Activity.RESULT_FIRST_USER, so the caller can tell this exit apart
                // from RESULT_OK and RESULT_CANCELED.
                activity.setResult(1)
                activity.finish()
            }
            else -> {
                val tag = view.tag
                // Views without a ColorName tag are ignored.
                if (tag != null && tag is ColorName) {
                    val color = tag.color
                    // A zero color is never stored; it only opens the manual input dialog below.
                    if (color != 0) {
                        // Store the color for the target being edited
                        when (activity.mode) {
                            0 -> activity.character = color
                            1 -> activity.selection = color
                            2 -> activity.underline = color
                        }
                        activity.refreshPreview()
                    }
                    else {
                        // Popup edit text to input color
                        val edit = EditText(activity)
                        edit.setHint(R.string.color_picker_hint)
                        edit.isSingleLine = true
                        // setFilters replaces the field's whole filter array, so
                        // InputLimitFilter(0) is the only filter applied to the typed text.
                        edit.setFilters(arrayOf<InputFilter>(InputLimitFilter(0)))
                        val ab = AlertDialog.Builder(activity)
                        ab.setIcon(R.mipmap.icon)
                        ab.setTitle(R.string.color_picker_input)
                        ab.setView(edit)
                        // The confirm listener is given the field and the activity. Cancel has no
                        // listener, so it only dismisses the dialog.
                        ab.setPositiveButton(R.string.label_ok, DialogConfirmListener(1, edit, activity))
                        ab.setNegativeButton(R.string.label_cancel, null)
                        ab.show()
                    }
                }
            }
        }
    }
}
