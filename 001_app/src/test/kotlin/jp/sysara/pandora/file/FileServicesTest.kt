/*
 * Checks the file-input binder service end to end under Robolectric. bind builds the service with
 * an intent that names a file and returns its binder. call sends one raw transaction: it writes
 * the interface token and the arguments, then reads the reply's exception header before the
 * answer. The test drives the stream in the order a client uses it: open first, then available,
 * skip, a buffered read, a single-byte read and close. It ends by showing that a file that does
 * not exist fails to open.
 */
package jp.sysara.pandora.file

import android.content.Intent
import android.os.IBinder
import android.os.Parcel
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FileServicesTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Binds the input service as a stream client does: the file's path rides in the bind intent. */
    private fun bind(path: String): IBinder {
        val intent = Intent("jp.sysara.pandora.jota.file.input").setPackage(app.packageName)
            .putExtra("jp.sysara.pandora.jota.file.FILE", path).putExtra("ifversion", 4)
        return Robolectric.buildService(JotaFileInputAdapterService::class.java, intent).create().get().onBind(intent)
    }

    /**
     * Marshals one call by hand. The token goes in before the arguments, and readException runs
     * before the answer, because in the standard AIDL layout the exception header comes first in a
     * reply. The finally block recycles both parcels even when transact or the answer lambda
     * throws.
     */
    private fun <T> call(binder: IBinder, code: Int, args: Parcel.() -> Unit = {}, answer: Parcel.() -> T): T {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("jp.sysara.pandora.file.IInputAdapter")
            data.args()
            binder.transact(code, data, reply, 0)
            reply.readException()
            return reply.answer()
        } finally {
            data.recycle()
            reply.recycle()
        }
    }

    @Test
    fun inputServiceStreamsTheFileTheBindIntentNames() {
        val file = File(app.filesDir, "note.txt").apply { writeText("hello\nworld") }
        val stream = bind(file.path)
        assertEquals(1, call(stream, 1) { readInt() })                 // open
        assertEquals(11, call(stream, 2) { readInt() })                // available
        // Skipping 6 of the 11 bytes passes "hello\n" and leaves 5 bytes.
        assertEquals(6L, call(stream, 8, { writeLong(6) }) { readLong() }) // skip "hello\n"
        // This asks for up to 8 bytes, but only 5 remain, so count is 5. Only the first count
        // bytes of the returned array are compared.
        val (count, bytes) = call(stream, 5, { writeInt(8) }) { readInt() to createByteArray()!! }
        assertEquals(5, count)
        assertArrayEquals("world".toByteArray(), bytes.copyOf(count))
        assertEquals(-1, call(stream, 4) { readInt() })                // read() at the end
        call(stream, 9) {}                                              // close

        // A file that isn't there doesn't open
        assertEquals(0, call(bind(File(app.filesDir, "gone.txt").path), 1) { readInt() })
    }
}
