/*
 * Validates and saves the two fields of a wrap width dialog when its button is pressed: a width
 * number under numKey and a single width character under chrKey, both written with one apply.
 */
package app.backup

import android.content.DialogInterface
import android.widget.EditText
import jp.sysara.pandora.jota.plus.R

class WrapWidthDialogListener(
    val owner: LicenseManager,
    val widthField: EditText,
    val minValue: Int,
    val numKey: String,
    val charField: EditText,
    val chrKey: String
) : DialogInterface.OnClickListener {

    /**
     * Inclusive upper bound for the width.
     */
    val maxLimit = 99

    override fun onClick(di: DialogInterface, i: Int) {
        val settings = owner
        val numberKey = numKey
        val charKey = chrKey
        val editor = settings.getPrefs().edit()
        
        val widthText = widthField.text.toString()
        var width = 0
        try {
            width = Integer.parseInt(widthText)
        } catch (e: Exception) {
        }
        
        val min = minValue
        // Unparsable text leaves width at 0, which fails this check unless minValue is 0 or less;
        // for example, with minValue 10 an input of 150 shows the error toast and stores 10.
        if (width < min || width > maxLimit) {
            LicenseManager.showToast(settings, null, R.string.toast_error_wrap_width, false)
            width = min
        }
        editor.putInt(numberKey, width)

        // The width character must be exactly one character long.
        var charText = charField.text.toString()
        if (charText.length != 1) {
            LicenseManager.showToast(settings, null, R.string.toast_error_wrap_width, false)
            charText = "m"
        }
        editor.putString(charKey, charText)
        editor.apply()
    }
}
