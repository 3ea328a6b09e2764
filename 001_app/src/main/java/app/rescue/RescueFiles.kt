/*
 * Provides the rescue-copy stream for a saved file, switched by SparseCache.enabled, and a prefix
 * test for content URIs.
 */
package app.rescue

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/** The Rescue Center's copies of saved files, and the content-URI test of the file loader. */
object RescueFiles {
    /**
     * Opens the rescue copy of a saved file, filesDir/filesnapshot/<hash>@<name> (the Rescue
     * Center's saved-file folder), or a stream that discards everything while the Rescue Center
     * is switched off.
     */
    @JvmStatic
    fun openRescueCopy(context: Context, path: String): OutputStream {
        if (!SparseCache.enabled) return NullOutputStream()
        val dir = File(context.filesDir, "filesnapshot")
        dir.mkdirs()
        // Example: "/sdcard/a.txt" becomes "<hashCode of the whole path>@a.txt", so same-named
        // files in different folders get separate copies. An existing copy is truncated and
        // rewritten.
        return FileOutputStream(File(dir, "${path.hashCode()}@${File(path).name}"))
    }

    /** True when name is a content:// URI rather than a file path. */
    @JvmStatic
    fun isContentUri(context: Context, name: String): Boolean = name.startsWith("content")
}
