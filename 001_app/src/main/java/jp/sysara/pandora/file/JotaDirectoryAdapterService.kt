package jp.sysara.pandora.file

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.text.format.Formatter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.DateFormat
import java.util.Date

/**
 * The app's own directory service (action jp.sysara.pandora.jota.file.directory) that FileManager
 * binds for local paths (storage prefix ""): it lists folders for the file selector and copies
 * files to and from the editor's temp files.
 */
class JotaDirectoryAdapterService : Service() {
    /** Paths outside filesDir go through the Storage Access Framework. */
    var saf = false

    val context: Context
        get() = this

    private val adapter by lazy { LocalDirectoryAdapter(this) }

    override fun onBind(intent: Intent?): IBinder? = adapter

    abstract class DirectoryAdapter(val service: JotaDirectoryAdapterService) : IDirectoryAdapter.Stub()

    /** Local storage through java.io.File. */
    class LocalDirectoryAdapter(service: JotaDirectoryAdapterService) : DirectoryAdapter(service) {
        private val dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)

        /**
         * The folder's entries as "name|label|size|modified" (folders as "name/"), label being the
         * size and time the file selector shows under the name; null when the folder can't be read.
         */
        override fun list(path: String?): Array<String>? {
            val files = File(path ?: return null).listFiles() ?: return null
            return Array(files.size) {
                val file = files[it]
                val date = dateFormat.format(Date(file.lastModified()))
                if (file.isDirectory) {
                    "${file.name}/|$date|0|${file.lastModified()}"
                } else {
                    "${file.name}|${Formatter.formatShortFileSize(service, file.length())}  $date|${file.length()}|${file.lastModified()}"
                }
            }
        }

        override fun exists2(path: String?): Boolean = path != null && File(path).exists()

        override fun lastModified(path: String?): Long = if (path == null) 0 else File(path).lastModified()

        /** Copies the file at [path] into [uri]; 0 when done. */
        override fun copyFromUri(path: String?, uri: Uri?): Int {
            return try {
                FileInputStream(path!!).use { input ->
                    service.contentResolver.openOutputStream(uri!!)!!.use { input.copyTo(it) }
                }
                0
            } catch (e: Exception) {
                -1
            }
        }

        /** Writes the contents of [uri] to the file at [path]; 0 when done. */
        override fun writeFile(path: String?, uri: Uri?, length: Long): Int {
            return try {
                service.contentResolver.openInputStream(uri!!)!!.use { input ->
                    FileOutputStream(path!!).use { input.copyTo(it) }
                }
                0
            } catch (e: Exception) {
                -1
            }
        }

        override fun ping(): Boolean = true
    }
}
