/*
 * Dialog button handler whose target depends only on kind, which is fixed at construction: 0 views
 * the store page and any other value starts the rewarded-video action.
 */
package jp.sysara.pandora.file

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

/**
 * The buttons of the trial dialog: kind 0 opens the PRO-KEY store page, any other kind the
 * rewarded-video screen.
 */
class TrialDialogClickListener(private val context: Context, private val kind: Int) : DialogInterface.OnClickListener {
    /**
     * The pressed button (which) does not change what happens; both branches start an activity
     * from the given context.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (kind == 0) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey")))
        } else {
            context.startActivity(Intent("jp.sysara.pandora.jotaplus.REWARDED_VIDEO"))
        }
    }
}
