/*
 * Writes the current content to a temporary file on the IO dispatcher and builds an intent that
 * opens it in the external viewer app, carrying the selection range as extras. The intent goes to
 * callback rather than being started here. Nothing happens when pathRef is empty, and an exception
 * from writing the file or resolving its URI means callback is never called.
 */
package app.editor

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import java.io.File

/**
 * Opens the current text (pathRef holds the text itself) in the viewer app with the given selection.
 * Any failure is ignored.
 *
 * @param appCompatActivity the calling activity
 */

internal suspend fun openViewerAction(
    pathRef: Ref.ObjectRef<String>,
    packageChecker: PackageChecker,
    appCompatActivity: AppCompatActivity,
    selectionStart: Int,
    selectionEnd: Int,
    callback: (Intent) -> Unit
) {
    try {
        if (pathRef.element.isNotEmpty()) {
            // TempFileWriter is the coroutine body run by withContext, so the write happens off
            // the main thread and its File is returned here.
            val file: File =
                withContext(Dispatchers.IO, TempFileWriter(appCompatActivity, packageChecker, pathRef))

            with(packageChecker) {
                val intent = Intent("jp.gr.aqua.jota.vtextviewer.ACTION_OPEN").apply {
                    // The content URI comes from the app's FileProvider authority, packageName +
                    // ".fileprovider", which must match the provider the app declares;
                    // FLAG_GRANT_READ_URI_PERMISSION lets the viewer read it.
                    setDataAndType(
                        FileProvider.getUriForFile(
                            appCompatActivity,
                            appCompatActivity.packageName + ".fileprovider",
                            file
                        ), "text/plain"
                    )
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    putExtra("EXTRA_START", selectionStart)
                    putExtra("EXTRA_END", selectionEnd)
                    // setPackage restricts delivery to the viewer package, so no chooser or other
                    // app receives the intent.
                    setPackage("jp.gr.aqua.jota.vtextviewer")
                }
                callback(intent)
            }
        }
    } catch (e: Exception) {
    }
}
