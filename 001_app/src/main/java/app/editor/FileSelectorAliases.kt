/*
 * Helpers for the file selector screens: one ties a button's enabled state to a checkbox, the
 * other runs the installed-apps check on a chosen coroutine context and returns its result.
 */
package app.editor

import android.view.View
import android.widget.CheckBox
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlin.coroutines.CoroutineContext

/** The "use macro" option: the token buttons only matter when macros are used. */
fun AddPhraseActivity.Companion.onOptionChecked(activity: AddPhraseActivity, box: CheckBox) {
    // ?. skips the update when the layout has no such button.
    activity.findViewById<View>(R.id.btn_insert_token)?.isEnabled = box.isChecked
}

/** StorageLoginChecker's call: runs the installed-apps check in [context] and waits for it. */
suspend fun CoroutineUtils.withContext(context: CoroutineContext, task: InstalledAppsCheckTask): Collection<Unit> =
    withContext(context) { task.run() }
