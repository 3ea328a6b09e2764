/*
 * Serves an input stream across a binder: the stub keeps an InputStream on its
 * JotaFileInputAdapterService.InputAdapter and maps each transaction code to one stream call, from
 * open (1) through read, skip and reset to close (9). The interface declares no call methods, so
 * these codes and the order of fields in each parcel are the whole protocol a client follows. Open
 * has to succeed first, because every other code reaches the stream through !!. IOExceptions are
 * caught and become -1 results, or no result at all.
 */
package jp.sysara.pandora.file

import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.RemoteException
import app.filepicker.contract.DocumentStorage
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException

/*
 Input interface
 */
interface IInputAdapter:IInterface {

    /**
     * Has no binder and no methods beyond asBinder.
     */
    open class Default : IInputAdapter {
        final override fun asBinder():IBinder? {
            return null
        }
    }

    abstract class Stub : Binder(), IInputAdapter {
        init {
            attachInterface(this, DESCRIPTOR)
        }

        final override fun asBinder():IBinder {
            return this
        }

        @Throws(RemoteException::class)
        final override fun onTransact(code:Int, data:Parcel, reply:Parcel, flags:Int):Boolean {
            // For user codes the token must equal DESCRIPTOR, or enforceInterface throws before
            // any stream call.
            if (code in 1..0xFFFFFF) {
                data.enforceInterface(DESCRIPTOR)
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR)
                return true
            }
            return when (code) {
                1 -> {   // open; with SAF, paths outside the app's files directory go through DocumentStorage
                    val adapter = this as JotaFileInputAdapterService.InputAdapter
                    val service = adapter.service
                    // The path comes from the adapter, not from the parcel, and an empty path
                    // leaves the result at 0.
                    val path = adapter.path
                    var result = 0
                    try {
                        if (path.length > 0) {
                            if (service.saf && !isInDirectory(path, service.context.filesDir)) {
                                val stream = DocumentStorage(service.context).openInputStream(path)
                                if (stream != null) {
                                    adapter.stream = stream
                                    result = 1
                                }
                            } else {
                                adapter.stream = FileInputStream(File(path))
                                result = 1
                            }
                        }
                    } catch (e:FileNotFoundException) {
                    }
                    // Replies 1 only when a stream was stored; a null stream from DocumentStorage
                    // or a FileNotFoundException gives 0.
                    reply.writeNoException()
                    reply.writeInt(result)
                    true
                }
                2 -> {  // available

                    // available never returns a negative count, so -1 tells the client that the
                    // stream failed.
                    var __cnt = -1
                    try {
                        __cnt = (this as JotaFileInputAdapterService.InputAdapter).stream!!.available()
                    } catch (e:IOException) {
                    }

                    reply.writeNoException()
                    reply.writeInt(__cnt)
                    true
                }
                3 -> {  // mark
                    run {
                        // The int is passed to mark as its read limit.
                        val pos = data.readInt()
                        (this as JotaFileInputAdapterService.InputAdapter).stream!!.mark(pos)
                        reply.writeNoException()
                    }
                    true
                }
                4 -> {  // read
                    var __ret = -1
                    try {
                        // Returns one byte as 0 to 255, or -1 at end of stream or on an
                        // IOException.
                        __ret = (this as JotaFileInputAdapterService.InputAdapter).stream!!.read()
                    } catch (e:IOException) {
                    }

                    reply.writeNoException()
                    reply.writeInt(__ret)
                    true
                }
                5 -> {
                    // read(byte[]) : int
                    val length = data.readInt()
                    var buffer:ByteArray? = null
                    if (length >= 0) {
                        buffer = ByteArray(length)
                    }
                    val adapter = this as JotaFileInputAdapterService.InputAdapter
                    val bytes = buffer!!
                    var result = -1
                    try {
                        result = adapter.stream!!.read(bytes)
                    } catch (e:IOException) {
                    }
                    reply.writeNoException()
                    reply.writeInt(result)
                    // The whole buffer is sent back, not just the bytes read; for example, length
                    // 100 with result 40 sends 100 bytes, of which the first 40 are data.
                    reply.writeByteArray(bytes)
                    true
                }
                6 -> {
                    // read(byte[], int, int) : int
                    val length = data.readInt()
                    var buffer:ByteArray? = null
                    if (length >= 0) {
                        buffer = ByteArray(length)
                    }
                    // Offset and count follow the length in that order; the read fills the buffer
                    // from offset, so the client takes bytes offset to offset + result from the
                    // returned buffer.
                    val offset = data.readInt()
                    val count = data.readInt()
                    val adapter = this as JotaFileInputAdapterService.InputAdapter
                    val bytes = buffer!!
                    var result = -1
                    try {
                        result = adapter.stream!!.read(bytes, offset, count)
                    } catch (e:IOException) {
                    }
                    reply.writeNoException()
                    reply.writeInt(result)
                    reply.writeByteArray(bytes)
                    true
                }
                7 -> {
                    // reset()
                    try {
                        (this as JotaFileInputAdapterService.InputAdapter).stream!!.reset()
                    } catch (e:IOException) {
                    }
                    reply.writeNoException()
                    true
                }
                8 -> {
                    // skip(long) : long
                    val count = data.readLong()
                    val adapter = this as JotaFileInputAdapterService.InputAdapter
                    // -1 signals an IOException; skip itself returns the number of bytes actually
                    // skipped, which may be fewer than were asked for.
                    var result = -1L
                    try {
                        result = adapter.stream!!.skip(count)
                    } catch (e:IOException) {
                    }
                    reply.writeNoException()
                    reply.writeLong(result)
                    true
                }
                9 -> {
                    // close()
                    try {
                        (this as JotaFileInputAdapterService.InputAdapter).stream!!.close()
                    } catch (e:IOException) {
                    }
                    reply.writeNoException()
                    true
                }
                else -> super.onTransact(code, data, reply, flags)
            }
        }

        /**
         * Uses canonical paths, so a sibling directory that shares the prefix does not match, and
         * a path that cannot be resolved counts as outside.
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
         * Has no binder, so it sends no transactions.
         */
        open class Proxy:IInputAdapter {
            final override fun asBinder():IBinder? {
                return null
            }
        }

        companion object {
            /**
             * Must equal the token clients write, since enforceInterface checks it on every user
             * code.
             */
            const val DESCRIPTOR = "jp.sysara.pandora.file.IInputAdapter"
        }
    }

}
