/*
 * Serves as the positive button of many confirmation dialogs; kind picks the action and how first
 * and second are cast: preferences and context, an input and the colour picker, the file selector
 * and a name, the editor and an encodings array or path, the phrase list and a row, checker and
 * context, or preferences and a request. A mismatched pair fails with ClassCastException at the
 * first cast.
 */
package app.editor

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import jp.sysara.pandora.file.TextLoader
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.ColorPickerActivity
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.jotaplus.PhraseListView
import kotlinx.coroutines.launch

/**
 * kind selects the action and fixes the expected types of first and second.
 */
class DialogConfirmListener(val kind: Int, val first: Any?, val second: Any?) : DialogInterface.OnClickListener {

    /**
     * Kind 6 expects the checker first and the context second.
     */
    constructor(context: Context, checker: PackageChecker) : this(6, checker, context)

    /**
     * which matters only to kind 3, where it indexes the encodings array.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when(kind){
            0 ->{
                val prefs = first as SharedPreferences
                val context = second as Context
                // apply updates the in-memory preferences at once and writes to disk in the
                // background, so the flag is already set when the store page launches.
                prefs.edit().putBoolean("CONFIRM_CAMPAIGN_201612", true).apply()
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.sysara.pandora.jota.plus.prokey")))
            }
            1 ->{
                val input = first as EditText
                val activity = second as ColorPickerActivity
                // toInt(16) throws on empty or non-hex text and the catch shows the hint instead;
                // "00ff00" becomes 0xff00ff00.
                try {
                    // Parsed as hex RGB with the alpha forced to opaque
                    val color = input.text.toString().toInt(16) or 0xff000000.toInt()
                    // A mode outside 0..2 changes no color but still refreshes the preview.
                    when(activity.mode){
                        0 -> activity.character = color
                        1 -> activity.selection = color
                        2 -> activity.underline = color
                    }
                    // Reached only after a successful parse, so a bad entry leaves every colour
                    // and the preview unchanged.
                    activity.refreshPreview()
                } catch (e: Exception) {
                    Toast.makeText(activity, R.string.color_picker_hint, Toast.LENGTH_LONG).show()
                }

            }
            2 ->{
                val activity = first as FileSelectorActivity
                val path = second as String
                // The label only matters when the current path is a volume root, since only then
                // is the prefix used.
                val label = activity.storageVolumes().labelOf(activity.currentPath)
                // For label "SD" the target becomes "SD:/name", and an empty label gives "/name".
                val prefix = if (label.length > 0) label + ":" else label
                // Off a volume root, the name joins the current path: "/sdcard/docs" and "a.txt"
                // give "/sdcard/docs/a.txt".
                val target = (if (!activity.isVolumePath) activity.currentPath else prefix) + "/" + path
                // The delete runs in the activity's lifecycleScope and is cancelled when the
                // activity is destroyed.
                activity.lifecycleScope.launch { FileDeleteAction(activity, target).execute() }
            }
            3 ->{
                val e = first as EditorFragment
                val encodings = second as Array<String>
                // which indexes encodings, and "*" is stripped, so "UTF-8*" becomes "UTF-8".
                e.editor.setCharset(encodings[which].replace("*", ""))
            }
            4 ->{
                val e = first as EditorFragment
                val path = second as String
                val charset = e.editor.charset
                // Reloads only when a tab is open for this path, using the editor's current
                // charset.
                if (e.findTabByFilename(path) != null) {
                    // Matches DialogButtonHandler kind 4, except that the path comes from the
                    // dialog rather than the editor's filename.
                    TextLoader(e.activity).load(path, charset, -1, e.fileOpenCallback)
                }
            }
            5 ->{
                val view = first as PhraseListView
                val phraseStore = view.phraseStore
                val item = second as PhraseItem
                // The row's extra is the index into phraseStore.phrases, checked against its
                // bounds below.
                val id2 = item.extra
                // style serves as the phrase index, and out-of-range values skip removal but still
                // refresh.
                if (id2 >= 0 && id2 < phraseStore.phrases.size) {
                    val obj = phraseStore.phrases[id2]
                    // Removes the first phrase equal to obj.
                    phraseStore.phrases.remove(obj)
                    // save runs only after a removal; refreshList below runs in every case.
                    phraseStore.save()
                }
                view.refreshList()
            }
            6->{
                val checker = first as PackageChecker
                val context = second as Context
                // Opens the viewer app's store page through the given context.
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse("market://details?id=jp.gr.aqua.jota.vtextviewer")))
            }
            else ->{
                val prefs = first as SharedPreferences
                // request comes from the dialog's creator and runs during the click, right after
                // the flag is queued.
                val request = second as () -> Unit
                // The flag is saved before request runs.
                prefs.edit().putBoolean("requested", true).apply()
                request.invoke()
            }
        }

    }
}
