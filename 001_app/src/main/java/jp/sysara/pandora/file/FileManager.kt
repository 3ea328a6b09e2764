/*
 * Maps paths of the form "prefix:/rest" to storage services in other packages, the prefix choosing
 * a package through the first four entries of TextPositions.storageKeys and storagePackages. Paths
 * under the app's files directory, or without a colon, get the empty prefix. getConnection binds
 * on demand after a signature check and waits for DirectoryServiceConnection to register in
 * connections. The file methods split a path into prefix and local part, call that connection's
 * adapter, and move data through temp files in the cache directory shared via the app's
 * FileProvider.
 */
package jp.sysara.pandora.file

import app.editor.TextPositions

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.RemoteException

import androidx.core.content.FileProvider

import config.AppFlags

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import jp.sysara.pandora.jotaplus.FileSelectorActivity

class FileManager(context: Context) {
    val mContext: Context
    /**
     * Written by DirectoryServiceConnection on connect and disconnect, and pruned by getConnection
     * when a cached entry has lost its adapter.
     */
    val connections = HashMap<String, DirectoryServiceConnection>()
    val maxConnections = 4

    init {
        mContext = context
    }

    /**
     * Returns the cached connection while its adapter is set, otherwise binds anew. Every early
     * return gives dirConn, which is null unless a cached entry without an adapter was found.
     */
    fun getConnection(prefix: String): DirectoryServiceConnection? {
        // Check existing connection cache
        val dirConn = connections[prefix]
        if (dirConn != null) {
            if (dirConn.adapter == null) {
                connections.remove(prefix)
            } else {
                return dirConn
            }
        }
        val packageForPrefix = getPackageForPrefix(prefix)
        val intent = Intent("jp.sysara.pandora.jota.file.directory").apply {
            setPackage(packageForPrefix)
            putExtra("ifversion", 5)
        }
        val pm = mContext.packageManager
        try {
            // A negative result means the signatures differ or a package is missing, so nothing is
            // bound; an unknown prefix makes packageForPrefix null and the !! throw lands in the
            // catch.
            if (pm.checkSignatures(mContext.packageName, packageForPrefix!!) < 0) return dirConn
        } catch (e: Exception) {
            return dirConn
        }
        val conn = DirectoryServiceConnection(this, prefix)
        synchronized(prefix) {
            if (!mContext.bindService(intent, conn, 0x1)) return dirConn
            // Wait until onServiceConnected registers the connection
            try {
                (prefix as Object).wait(10000)
            } catch (e: InterruptedException) {}
            // The new connection locks this same prefix object, and the wait releases it so
            // onServiceConnected can notify; after ten seconds or an interrupt the map is read
            // anyway, giving dirConn if nothing connected.
            return connections[prefix] ?: dirConn
        }
    }

    fun getDisplayName(path: String): String {
        // Content URIs use the provider's _display_name column; an empty cursor, a null value or
        // any exception gives "----".
        if (path.startsWith("content")) {
            try {
                val uri = Uri.parse(path)
                mContext.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        val index = cursor.getColumnIndex("_display_name")
                        return cursor.getString(index) ?: "----"
                    }
                }
            } catch (e: Exception) {}
            return "----"
        }
        // Text after the last separator, e.g. "pfx:/docs/a.txt" gives "a.txt"; a path with no
        // separator comes back whole.
        val idx = path.lastIndexOf(SEPARATOR_STRING)
        return if (idx >= 0) path.substring(idx + 1) else path
    }

    /**
     * Drops the prefix and colon, e.g. "pfx:/docs/a.txt" gives "/docs/a.txt"; filesDir paths stay
     * as they are even with a colon, as do paths without one.
     */
    fun stripRootPrefix(path: String): String {
        var base = path
        val prefix = mContext.filesDir.absolutePath
        if (path.startsWith(prefix)) return base
        val idx = path.indexOf(':', 0)
        if (idx != -1) base = path.substring(idx + 1)
        return base
    }

    /**
     * For "pfx:/docs/a.txt" this gives "pfx"; filesDir paths and paths without a colon give "".
     */
    fun getRootPrefix(path: String): String {
        val prefix = mContext.filesDir.absolutePath
        if (path.startsWith(prefix)) return ""
        val idx = path.indexOf(':', 0)
        return if (idx != -1) path.substring(0, idx) else ""
    }

    /** The storage a path lies on, by its prefix (the file selector's name for getRootPrefix). */
    fun getVolumeName(path: String): String = getRootPrefix(path)

    // The file selector's names (DirectoryListing, StorageLoginChecker) for the prefix helpers
    fun getScheme(path: String): String = getRootPrefix(path)

    fun getLocalPath(path: String): String = stripRootPrefix(path)

    fun getEntry(scheme: String): ProviderEntry? = getConnection(scheme)?.let { ProviderEntry(it) }

    /**
     * Content URIs, prefixes with no connection and any exception, a null adapter included, give
     * 0; otherwise the value is what adapter.lastModified returns for the local part.
     */
    fun getFileSize(path: String): Long {
        if (!path.startsWith("content://")) {
            val connection = getConnection(getRootPrefix(path))
            if (connection != null) {
                val adapter = connection.adapter
                try {
                    return adapter!!.lastModified(stripRootPrefix(path))
                } catch (e: Exception) {
                    return 0
                }
            }
        }
        return 0
    }

    @Throws(RemoteException::class, IOException::class)
    fun copyToTempFile(path: String): File? {
        val rootPrefix = getRootPrefix(path)
        val src = stripRootPrefix(path)
        val connection = getConnection(rootPrefix)
        if (connection != null) {
            val adapter = connection.adapter
            if (adapter != null) {
                val tempFile = File.createTempFile("conn", null, mContext.cacheDir)
                val tempUri = FileProvider.getUriForFile(mContext, mContext.packageName + ".fileprovider", tempFile)
                mContext.grantUriPermission(getPackageForPrefix(rootPrefix), tempUri, 3)
                if (adapter.copyFromUri(src, tempUri) == 0) return tempFile
            }
        }
        return null
    }

    @Throws(RemoteException::class, IOException::class)
    fun writeToTempFile(path: String, writer: WriteStreamLambda): Int {
        val rootPrefix = getRootPrefix(path)
        val dest = stripRootPrefix(path)
        val connection = getConnection(rootPrefix)
        if (connection != null) {
            val adapter = connection.adapter
            if (adapter != null) {
                val tempFile = File.createTempFile("conn", null, mContext.cacheDir)
                try {
                    val fos = FileOutputStream(tempFile)
                    // use closes the stream before the upload, so tempFile.length() counts every
                    // byte writer wrote.
                    if (!(fos.use { writer.invoke(it) } as Boolean)) return -1
                    val tempUri = FileProvider.getUriForFile(mContext, mContext.packageName + ".fileprovider", tempFile)
                    // Read-only grant: the service only reads the temp file, which is deleted once
                    // writeFile returns or anything before it fails.
                    mContext.grantUriPermission(getPackageForPrefix(rootPrefix), tempUri, 1)
                    val result = adapter.writeFile(dest, tempUri, tempFile.length())
                    return result
                } finally {
                    tempFile.delete()
                }
            }
        }
        return -1
    }

    // Instance forms of the companion helpers, as the file selector calls them
    @JvmName("rootPathOf")
    fun getRootPath(prefix: String): String = Companion.getRootPath(prefix)

    @JvmName("startLogin")
    fun startLoginActivity(activity: FileSelectorActivity, prefix: String, login: Boolean) =
        Companion.startLoginActivity(activity, prefix, login)

    companion object {
        // Only the first character of the property counts; "/" here and ":" for PATH_SEPARATOR are
        // the fallbacks.
        @JvmField
        val SEPARATOR: Char = System.getProperty("file.separator", "/")!![0]

        @JvmField
        val SEPARATOR_STRING: String = SEPARATOR.toString()

        @JvmField
        val PATH_SEPARATOR: Char = System.getProperty("path.separator", ":")!![0]

        @JvmStatic
        fun getPrefixIndex(prefix: String): Int {
            for (i in 0 until 4) {
                if (TextPositions.storageKeys[i] == prefix) return i
            }
            return 0
        }

        @JvmStatic
        fun getRootPath(prefix: String): String {
            if ("" == prefix) return if (AppFlags.useScopedStorage) "/" else Environment.getExternalStorageDirectory().path
            else return "$prefix:/"
        }

        @JvmStatic
        fun getParentPath(path: String): String? {
            // e.g. "pfx:/a/b" -> "pfx:/a", "pfx:/a" -> "pfx:/", "pfx:a" -> "pfx:", "/a" -> "/". A
            // trailing separator, or no separator and no prefix, gives null.
            val len = path.length
            val separator = Companion.SEPARATOR
            var prefixEnd = 0
            // prefixEnd is the index just past the prefix: a drive letter when the separator is a
            // backslash, else the first colon past index 0. With no separator but text after the
            // prefix, the cut falls at prefixEnd.
            if (separator == '\\' && len > 2 && path[1] == ':') prefixEnd = 2
            else {
                val colonIdx = path.indexOf(':', 0)
                if (colonIdx > 0) prefixEnd = colonIdx + 1
            }
            var idx = path.lastIndexOf(Companion.SEPARATOR)
            if (idx == -1 && prefixEnd > 0 && prefixEnd < len) idx = prefixEnd
            // When the last separator is also the first and sits at prefixEnd, it is kept so the
            // parent is a root.
            return if (idx == -1 || path[len - 1] == Companion.SEPARATOR) null
            else if (path.indexOf(Companion.SEPARATOR, 0) == idx && path[prefixEnd] == separator) path.substring(0, idx + 1)
            else path.substring(0, idx)
        }

        @JvmStatic
        fun getPackageForPrefix(prefix: String): String? {
            for (i in 0 until 4) {
                if (prefix == TextPositions.storageKeys[i]) return TextPositions.storagePackages[i]
            }
            return null
        }

        @JvmStatic
        fun startLoginActivity(activity: FileSelectorActivity, prefix: String, login: Boolean) {
            try {
                val packageForPrefix = getPackageForPrefix(prefix)
                val intent = Intent("jp.sysara.pandora.jota.plus.file.LOGIN").apply {
                    putExtra("login", login)
                    putExtra("ifversion", 5)
                    setPackage(packageForPrefix)
                }
                val pm = activity.getPackageManager()
                if (pm.checkSignatures(activity.getPackageName(), packageForPrefix!!) >= 0) {
                    activity.startActivityForResult(intent, 100)
                }
            } catch (e: Exception) {}
        }
    }
}
