package jp.gr.aqua.jota.plus.webdav

import android.content.Intent
import android.net.Uri
import android.os.IBinder
import java.io.File
import jp.sysara.pandora.file.DirectoryServiceImpl
import jp.sysara.pandora.file.JotaDirectoryAdapterService

/**
 * Stand-in for the WebDAV storage connector, another app (package jp.gr.aqua.jota.plus.webdav,
 * storage prefix "webdav") that this machine lacks. Its directory service (action
 * jp.sysara.pandora.jota.file.directory) serves a folder of this machine in place of a WebDAV
 * server: the bind intent's extra "root" names it, and "webdav:/a/b.txt" is root/a/b.txt. Without
 * a folder it answers the ping as logged out. Listing and copying are handed on to the app's
 * own local directory adapter.
 */
class DirectoryService : JotaDirectoryAdapterService() {
    private var root: File? = null
    private val files by lazy { DirectoryServiceImpl(this) }

    private fun local(path: String?): String? = root?.let { File(it, path ?: return null).path }

    private val connector = object : DirectoryAdapter(this@DirectoryService) {
        override fun list(path: String?) = files.list(local(path))
        override fun exists2(path: String?) = files.exists2(local(path))
        override fun lastModified(path: String?) = files.lastModified(local(path))
        override fun copyFromUri(path: String?, uri: Uri?) = files.copyFromUri(local(path), uri)
        override fun writeFile(path: String?, uri: Uri?, length: Long) = files.writeFile(local(path), uri, length)
        override fun ping() = root?.isDirectory == true
    }

    override fun onBind(intent: Intent?): IBinder {
        intent?.getStringExtra("root")?.let { root = File(it) }
        return connector
    }
}
