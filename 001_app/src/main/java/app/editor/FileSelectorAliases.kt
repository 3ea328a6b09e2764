package app.editor

import android.view.View
import android.widget.CheckBox
import jp.sysara.pandora.file.DirectoryServiceConnection
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.mushrooms.VoiceInputActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlin.coroutines.CoroutineContext

// Names the file selector's helpers use for classes that exist under other names.

/** A file selector entry as the comparators name it. */

/** The comparators' base under the name the name comparators extend. */

/** ActivityPicker's list entry (PickAdapter). */

/** The R8 outline of the stdlib's String compare that the name comparators call: ignoring case. */
object StringsKt {
    @JvmStatic
    fun a(first: String, second: String): Int = first.compareTo(second, ignoreCase = true)
}

/** The name filter under the name FileSelectorRefreshTask sets. */
var FileListAdapter.filterText: String
    get() = filter
    set(value) { filter = value }

/** The connection's directory adapter under the name InstalledAppsCheckTask pings. */
val DirectoryServiceConnection.service get() = adapter

/** VoiceInputActivity's results list redraw under CheckedChangeListener's name. */
fun VoiceInputActivity.updateResultText() = updateResults()

/** The "use macro" option: the token buttons only matter when macros are used. */
fun AddPhraseActivity.Companion.onOptionChecked(activity: AddPhraseActivity, box: CheckBox) {
    activity.findViewById<View>(R.id.btn_insert_token)?.isEnabled = box.isChecked
}

/** StorageLoginChecker's call: runs the installed-apps check in [context] and waits for it. */
suspend fun CoroutineUtils.withContext(context: CoroutineContext, task: InstalledAppsCheckTask): Collection<Unit> =
    withContext(context) { task.run() }
