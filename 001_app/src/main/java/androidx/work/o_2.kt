package androidx.work

import android.content.Context
import app.rescue.NullOutputStream
import app.rescue.SparseCache
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

/**
 * App file helpers under the R8 name of the class they were merged into (not WorkManager code).
 */
object o_2 {
    /**
     * Opens the rescue copy of a saved file, filesDir/filesnapshot/<hash>@<name> (the Rescue
     * Center's saved-file folder), or a stream that discards everything while the Rescue Center
     * is switched off.
     */
    @JvmStatic
    fun j(context: Context, path: String): OutputStream {
        if (!SparseCache.enabled) return NullOutputStream()
        val dir = File(context.filesDir, "filesnapshot")
        dir.mkdirs()
        return FileOutputStream(File(dir, "${path.hashCode()}@${File(path).name}"))
    }

    /** True when name is a content:// URI rather than a file path. */
    @JvmStatic
    fun r(context: Context, name: String): Boolean = name.startsWith("content")
}
