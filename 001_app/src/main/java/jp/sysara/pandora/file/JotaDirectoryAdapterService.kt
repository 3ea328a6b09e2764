package jp.sysara.pandora.file

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

/**
 * The app's own directory service (action jp.sysara.pandora.jota.file.directory) that FileManager
 * binds for local paths. For now only the types IDirectoryAdapter.Stub refers to; the service
 * itself (list, lastModified, copyFromUri, writeFile, ...) is still to be built.
 */
class JotaDirectoryAdapterService : Service() {
    /** Paths outside filesDir go through the Storage Access Framework. */
    var saf = false

    val context: Context
        get() = this

    override fun onBind(intent: Intent?): IBinder? = null

    abstract class DirectoryAdapter(val service: JotaDirectoryAdapterService) : IDirectoryAdapter.Stub()
}
