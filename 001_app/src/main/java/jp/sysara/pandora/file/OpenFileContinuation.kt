/*
 * Loads a file on Dispatchers.IO through LoadTextLambda, then builds a toast message and passes
 * the text with the loader's charset, line ending, target offset and modification time to the
 * callback, which runs whether or not loading worked. Success names charset, line break and
 * display name and updates trial timestamps; failure sets an open-failed toast, or shows the trial
 * dialog and leaves the toast empty when shouldShowTrial is false.
 */
package jp.sysara.pandora.file

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.text.TextBuffer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OpenFileContinuation(val owner: TextLoader, val path: String, val arg: String, val callback: (TextBuffer?, String, String, String?, Int, Int, Long, String) -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val text = withContext(Dispatchers.IO) { LoadTextLambda(path, arg, owner)() } as TextBuffer?
        var toastMessage: String = ""

        if (text != null) {
            val lineBreaks = owner.activity.resources.getStringArray(R.array.LineBreak)
            val displayName = owner.fileHelper.getDisplayName(path)
            toastMessage = owner.activity.getString(R.string.toast_opening_message, owner.detectedCharset!!.trim { it <= ' ' }, lineBreaks[owner.lineEnding], displayName)
            TrialUtils.updateTrialTimestamps(path)
        } else {
            if (!TrialUtils.shouldShowTrial(path)) {
                TrialUtils.showTrialErrorDialog(owner.activity)
            } else {
                toastMessage = owner.activity.getString(R.string.toast_open_failed)
            }
        }

        callback(text, path, owner.fileHelper.getDisplayName(path), owner.detectedCharset, owner.lineEnding, owner.targetOffset, owner.lastModified, toastMessage)
    }
}
