/*
 * Maps each dialog's button to an EditorFragment action by kind: saving, running or dropping the
 * pending action, setting the line break, reloading the file, opening the store page or reward
 * screen, finishing, refreshing, or opening the folder picker. Everything goes through the owner's
 * editor, activity and fields.
 */
package app.editor

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.filepicker.contract.OpenTreeParams
import jp.sysara.pandora.file.TextLoader
import jp.sysara.pandora.text.CoroutineUtils

/**
 * One listener serves several dialogs, and kind picks the action. The which argument is used only
 * by kind 3.
 */
class DialogButtonHandler(private val owner: EditorFragment, private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (kind) {
            0 -> owner.saveWithSettings()
            1 -> {
                val action = owner.pendingAction
                // The action is cleared after it runs, so one prompt fires it at most once.
                action?.run()
                owner.pendingAction = null
            }
            // The prompt's other button clears the action without running it.
            2 -> owner.pendingAction = null
            3 -> {
                // Here which is the selected item index, and it is used as the line break setting.
                owner.editor.setLinebreak(which)
            }
            4 -> {
                val file = owner.editor.filename
                val encode = owner.editor.charset
                // Filename and charset are read from the editor before the tab lookup, so the
                // reload uses whatever charset the editor holds now.
                val tab = owner.findTabByFilename(file)
                // The file is reloaded with its current charset only when a tab holds this
                // filename.
                if (tab != null) {
                    val loader = TextLoader(owner.activity)
                    // The loaded text comes back through the fragment's fileOpenCallback, like any
                    // other open.
                    loader.load(file, encode, -1, owner.fileOpenCallback)
                }
            }
            5 -> {
                owner.activity.startActivity(Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey")))
            }
            6 -> owner.activity.startActivity(Intent("jp.sysara.pandora.jotaplus.REWARDED_VIDEO"))
            7 -> owner.activity.finish()
            8 -> {
                // RefreshCoroutine runs in the activity's lifecycleScope, so it is cancelled when
                // the activity is destroyed.
                CoroutineUtils.launch(owner.activity.lifecycleScope, null, RefreshCoroutine(owner));
            }
            else -> {
                // If the file picker cannot be launched, a toast is shown and the activity closes.
                try {
                    // Any kind not listed above, negatives included, opens the folder picker; its
                    // result returns through ResultCallback with code 4.
                    CoroutineUtils.launchForResult(owner.activity.treeLauncher, OpenTreeParams(), ResultCallback(owner, 4))
                } catch (e: Exception) {
                    Toast.makeText(owner.activity,
                        "Your device doesn't support this operation. We recommend to enable 'Files' App or update Google Play Services."
                        , Toast.LENGTH_LONG).show()
                    owner.activity.finish()
                }
            }
        }
    }
}
