/*
 * onBind returns the same lazily made DirectoryServiceImpl for every intent. The DirectoryAdapter
 * base copies bytes between a file path and a content URI through the service's ContentResolver.
 * Both copies report 0 on success and -1 on any exception.
 */
package jp.sysara.pandora.file

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * The app's own directory service (action jp.sysara.pandora.jota.file.directory) that FileManager
 * binds for local paths (storage prefix ""): it lists folders for the file selector and copies
 * files to and from the editor's temp files.
 */
open class JotaDirectoryAdapterService : Service() {
    /** Paths outside filesDir go through the Storage Access Framework. */
    var saf = false

    /**
     * The service itself, for adapters that need a Context.
     */
    val context: Context
        get() = this

    /**
     * Created on first bind and reused after that.
     */
    private val adapter by lazy { DirectoryServiceImpl(this) }

    override fun onBind(intent: Intent?): IBinder? = adapter

    /** The service's side of IDirectoryAdapter; DirectoryServiceImpl lists, deletes and dates local files. */
    abstract class DirectoryAdapter(val service: JotaDirectoryAdapterService) : IDirectoryAdapter.Stub() {
        /** Copies the file at [path] into [uri]; 0 when done. */
        override fun copyFromUri(path: String?, uri: Uri?): Int {
            // A null path or uri fails at !! and is caught, so it returns -1.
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
                // openInputStream's null result also fails at !! and gives -1.
                service.contentResolver.openInputStream(uri!!)!!.use { input ->
                    FileOutputStream(path!!).use { input.copyTo(it) }
                }
                0
            } catch (e: Exception) {
                -1
            }
        }
    }
}
