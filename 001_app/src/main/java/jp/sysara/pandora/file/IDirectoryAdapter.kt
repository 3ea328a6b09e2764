/*
 * Defines a binder interface for file operations done by a service: Proxy turns each call into a
 * numbered transaction with a parcel, and Stub.onTransact reads that parcel in the same order and
 * calls the implementing service. Codes 1, 2, 5, 6 and 7 map to list, exists2, lastModified,
 * copyFromUri and writeFile. Code 4 is a ping that the stub answers by itself, and code 3 is a
 * file copy done inside the stub with no matching interface method. Every reply starts with the
 * no-exception marker, which the proxy checks with readException before it reads the result.
 */
package jp.sysara.pandora.file

import android.net.Uri
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

interface IDirectoryAdapter:IInterface {
    @Throws(RemoteException::class)
    fun list(path:String?):Array<String>?

    @Throws(RemoteException::class)
    fun exists2(path:String?):Boolean

    @Throws(RemoteException::class)
    fun lastModified(path:String?):Long

    /**
     * Returns an int status, not a Boolean; the stub passes it back unchanged.
     */
    @Throws(RemoteException::class)
    fun copyFromUri(path:String?, uri:Uri?):Int
    @Throws(RemoteException::class)
    fun writeFile(path:String?, uri:Uri?, length:Long):Int
    @Throws(RemoteException::class)
    fun ping():Boolean

    abstract class Stub : Binder(), IDirectoryAdapter {
        init {
            // Registers this object under DESCRIPTOR, so a client in the same process can get the
            // local object through queryLocalInterface instead of a proxy.
            attachInterface(this, DESCRIPTOR)
        }

        final override fun asBinder():IBinder {
            return this
        }

        @Throws(RemoteException::class)
        final override fun onTransact(code:Int, data:Parcel, reply:Parcel, flags:Int):Boolean {
            // For the user code range, the interface token the proxy wrote first must equal
            // DESCRIPTOR or enforceInterface throws; the check also moves the read position past
            // the token.
            if (code in 1..0xFFFFFF) {
                data.enforceInterface(DESCRIPTOR)
            }
            // The system interface query carries no token, so it is answered with the descriptor
            // before dispatch.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR)
                return true
            }
            return when (code) {
                1 -> {
                    // list(path)
                    val path = data.readString()
                    val result = list(path)
                    reply.writeNoException()
                    // A null array is written as null, and createStringArray on the proxy side
                    // returns null for it.
                    reply.writeStringArray(result)
                    true
                }
                2 -> {
                    // exists2(path)
                    val path = data.readString()
                    val result = exists2(path)
                    reply.writeNoException()
                    // Booleans travel as ints 1 or 0; the proxy reads any nonzero value as true.
                    reply.writeInt(if (result) 1 else 0)
                    true
                }
                3 -> {
                    // copy(from,to); with SAF, paths outside the app's files directory are not copied
                    val from = data.readString()!!
                    val to = data.readString()!!
                    // The stub must be a JotaDirectoryAdapterService.DirectoryAdapter, because the
                    // copy needs its service's saf flag and context.
                    val service = (this as JotaDirectoryAdapterService.DirectoryAdapter).service
                    if (service.saf) {
                        if (!isInDirectory(from, service.context.filesDir)
                            && !isInDirectory(to, service.context.filesDir)
                        ) {
                            reply.writeNoException()
                            reply.writeInt(1)
                            return true
                        }
                    }
                    if (File(from).exists()) {
                        try {
                            // Copies in 8192-byte chunks until read returns -1; use closes both
                            // streams even when a write throws, and any exception during the copy
                            // is answered with 0.
                            FileInputStream(from).use { fis -> FileOutputStream(to).use { fos ->
                                val buffer = ByteArray(8192)
                                var length: Int
                                while ((fis.read(buffer).also { length = it }) != -1) {
                                    fos.write(buffer, 0, length)
                                }
                            } }
                            reply.writeNoException()
                            reply.writeInt(1)
                        } catch (e: Exception) {
                            reply.writeNoException()
                            reply.writeInt(0)
                        }
                    } else {
                        reply.writeNoException()
                        reply.writeInt(1)
                    }
                    true
                }
                4 -> {
                    // ping
                    reply.writeNoException()
                    reply.writeInt(1)
                    true
                }
                5 -> {
                    // lastModified(path)
                    val path = data.readString()
                    val lm = lastModified(path)
                    reply.writeNoException()
                    reply.writeLong(lm)
                    true
                }
                6 -> {
                    // copyFromUri(path,uri)
                    val path = data.readString()
                    // An int flag comes before a Uri: 0 means null and nothing follows, any other
                    // value means the Uri follows; this matches what Proxy writes.
                    val uri = if (0 != data.readInt()) Uri.CREATOR.createFromParcel(data) else null
                    val ret = copyFromUri(path, uri)
                    reply.writeNoException()
                    reply.writeInt(ret)
                    true
                }
                7 -> {
                    // writeFile(path,uri,length)
                    val path = data.readString()
                    val uri = if (0 != data.readInt()) Uri.CREATOR.createFromParcel(data) else null
                    // length is read after the Uri, the same order the proxy writes it in.
                    val length = data.readLong()
                    val ret = writeFile(path, uri, length)
                    reply.writeNoException()
                    reply.writeInt(ret)
                    true
                }
                else -> super.onTransact(code, data, reply, flags)
            }
        }

        /**
         * Canonical paths resolve "..", "." and symbolic links before the comparison. Adding the
         * separator keeps a sibling such as /data/files2 from matching the base /data/files, while
         * the directory itself still counts. A path that cannot be resolved gives false.
         */
        private fun isInDirectory(path: String, dir: File): Boolean {
            return try {
                val base = dir.canonicalFile.path
                val file = File(path).canonicalFile.path
                file == base || file.startsWith(base + File.separator)
            } catch (e: IOException) {
                false
            }
        }

        /**
         * Client side: each method writes the token and its arguments, sends a synchronous
         * transaction with flags 0, and rethrows any remote exception through readException before
         * reading the result. remote must be set before any call, because the !! turns a missing
         * binder into a NullPointerException.
         */
        open class Proxy : IDirectoryAdapter {
            @JvmField
            var remote: IBinder? = null

            /** The name DirectoryServiceConnection sets the binder under. */
            var mRemote: IBinder?
                get() = remote
                set(value) { remote = value }

            final override fun asBinder():IBinder? {
                return remote
            }

            @Throws(RemoteException::class)
            final override fun list(path:String?):Array<String>? {
                // Parcels come from a pool and are returned in finally, whether transact succeeds
                // or throws.
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(path)
                    remote!!.transact(1, data, reply, 0)
                    reply.readException()
                    reply.createStringArray()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            @Throws(RemoteException::class)
            final override fun exists2(path:String?):Boolean {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(path)
                    remote!!.transact(2, data, reply, 0)
                    reply.readException()
                    0 != reply.readInt()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            @Throws(RemoteException::class)
            final override fun lastModified(path:String?):Long {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(path)
                    remote!!.transact(5, data, reply, 0)
                    reply.readException()
                    reply.readLong()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            @Throws(RemoteException::class)
            final override fun copyFromUri(path:String?, uri:Uri?):Int {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(path)
                    // Writes the same int flag the stub reads: 1 followed by the Uri, or 0 alone
                    // for null.
                    if (uri != null) {
                        data.writeInt(1)
                        uri.writeToParcel(data, 0)
                    } else {
                        data.writeInt(0)
                    }
                    remote!!.transact(6, data, reply, 0)
                    reply.readException()
                    reply.readInt()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            @Throws(RemoteException::class)
            final override fun writeFile(path:String?, uri:Uri?, length:Long):Int {

                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    data.writeString(path)
                    if (uri != null) {
                        data.writeInt(1)
                        uri.writeToParcel(data, 0)
                    } else {
                        data.writeInt(0)
                    }
                    // The length follows the Uri, so the stub reads the fields in the order they
                    // were written.
                    data.writeLong(length)
                    remote!!.transact(7, data, reply, 0)
                    reply.readException()
                    reply.readInt()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }

            @Throws(RemoteException::class)
            final override fun ping():Boolean {
                val data = Parcel.obtain()
                val reply = Parcel.obtain()
                return try {
                    data.writeInterfaceToken(DESCRIPTOR)
                    // Sends only the token; the stub replies with 1 and does not call ping().
                    remote!!.transact(4, data, reply, 0)
                    reply.readException()
                    0 != reply.readInt()
                } finally {
                    reply.recycle()
                    data.recycle()
                }
            }
        }

        companion object {

            @JvmField
            val DESCRIPTOR = "jp.sysara.pandora.file.IDirectoryAdapter"

            const val flags: Int = 0
        }
    }

    /**
     * Answers every call with null, false or 0 and has no binder, so it never makes a transaction.
     */
    open class Default : IDirectoryAdapter {
        final override fun list(path:String?):Array<String>? { return null }

        final override fun copyFromUri(path:String?, uri:Uri?):Int { return 0 }

        final override fun ping():Boolean { return false }

        final override fun exists2(path:String?):Boolean { return false }

        final override fun asBinder():IBinder? {
            return null
        }

        final override fun lastModified(path:String?):Long { return 0 }

        final override fun writeFile(path:String?, uri:Uri?, length:Long):Int { return 0 }

    }

}
