/*
 * Gates opening of colon-prefixed paths by times stored in JotaTextEditor.sPrefObufuscator. Both
 * methods first build a flag that equals a constant plus randomOffset exactly when key "p" is set
 * or the clock is within 30 minutes after "r"; then shouldShowTrial returns true and
 * updateTrialTimestamps stores nothing, and paths without a colon get the same treatment.
 * updateTrialTimestamps moves "x" into "y" and puts the current time in "x", so "y" holds the time
 * of the open before last.
 */
package jp.sysara.pandora.file

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaTextEditor

object TrialUtils {
    const val FLAG_NONE = 0

    @JvmField
    val randomOffset = (Math.random() * 123456).toLong()

    @JvmStatic
    fun shouldShowTrial(path: String?): Boolean {
        if (path == null) return true
        val p = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
        val r = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0)
        val now = System.currentTimeMillis()
        val flag = ((if (p != Long.MAX_VALUE || r < now && now < r + 1800000) 7 else FLAG_NONE) + randomOffset)
        if (flag == 7 + randomOffset) return true
        if (!path.contains(":")) return true
        val y = JotaTextEditor.sPrefObufuscator!!.getLong("y", Long.MIN_VALUE)
        // True once that open is over a day old: opens at 9:00 and 10:00 allow the next only after
        // 9:00 the following day; a missing "y" reads as Long.MIN_VALUE and also gives true.
        return y + 24 * 60 * 60 * 1000 < System.currentTimeMillis()
    }

    @JvmStatic
    fun showTrialErrorDialog(context: AppCompatActivity) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.confirmation)
        builder.setMessage(R.string.message_trial_error_cloud)
        builder.setPositiveButton(R.string.label_purchase_pro, TrialDialogClickListener(context, 0))
        builder.setNegativeButton(R.string.label_get_free, TrialDialogClickListener(context, 1))
        builder.show()
    }

    @JvmStatic
    fun updateTrialTimestamps(path: String?) {
        if (path == null) return
        val p = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
        val r = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0)
        val now = System.currentTimeMillis()
        val flag = ((if (p != Long.MAX_VALUE || r < now && now < r + 1800000) 4 else FLAG_NONE) + randomOffset)
        if (flag == 4 + randomOffset) return
        if (!path.contains(":")) return
        val x = JotaTextEditor.sPrefObufuscator!!.getLong("x", Long.MIN_VALUE)
        JotaTextEditor.sPrefObufuscator!!.putLong("x", System.currentTimeMillis())
        JotaTextEditor.sPrefObufuscator!!.putLong("y", x)
        JotaTextEditor.sPrefObufuscator!!.commitEdits()
    }
}
