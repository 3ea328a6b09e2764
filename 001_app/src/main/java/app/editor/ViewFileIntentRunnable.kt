/*
 * Opens the editor's current file in another app with ACTION_VIEW. Names ending in "html" or "htm"
 * are sent as text/html and all others as text/plain. It does nothing in the DocumentProviderLite
 * build, when there is no file name, or when the path has a non-empty root prefix.
 */
package app.editor

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import config.AppFlags

class ViewFileIntentRunnable(val owner: EditorFragment) : Runnable{
    var intent: Intent? =null

    override fun run() {
        if(AppFlags.DocumentProviderLite){
            return
        }
        val editor = owner.editor
        val filename = editor.filename
        if(filename != null){
            if( "" == owner.fileUtil.getRootPrefix(filename)){
                val prev = intent
                // A preset intent is reused, otherwise a new ACTION_VIEW intent is built. The
                // field is cleared after the launch attempt, so the next run builds a new one.
                intent = prev ?: Intent().also{it.setAction(Intent.ACTION_VIEW)}
                val type = if (filename.endsWith("html") || filename.endsWith("htm")) {
                    "text/html"
                } else {
                    "text/plain"
                }
                val activity = owner.activity
                if(AppFlags.isAndroidN) {
                    val contentUri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(filename))
                    intent!!.setDataAndType(contentUri, type)
                    intent!!.addFlags(
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                }else{
                    intent!!.setDataAndType(Uri.parse("file://" + filename), type)
                }
                try {
                    // When no app can view the type, the exception is swallowed and nothing opens.
                    activity.startActivity(intent)
                } catch (e: ActivityNotFoundException) {}
                intent = null
            }
        }
    }
}
