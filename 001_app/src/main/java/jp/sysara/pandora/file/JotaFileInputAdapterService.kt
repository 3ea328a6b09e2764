/*
 * Serves a read stream over one file to clients that bind to this service. onBind makes a
 * FileInputServiceImpl for the path in the intent's FILE extra and hands it this service.
 * InputAdapter holds that path and the open stream, which the binder's open, read and close calls
 * share.
 */
package jp.sysara.pandora.file

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import java.io.InputStream

/**
 * The app's own input service (action jp.sysara.pandora.jota.file.input): a read stream over the
 * local file that the bind intent's extra jp.sysara.pandora.jota.file.FILE names, for the old
 * (interface version 4) stream clients.
 */
class JotaFileInputAdapterService : Service() {
    /** Paths outside filesDir go through the Storage Access Framework. */
    var saf = false

    val context: Context
        get() = this

    /**
     * A null intent or a missing extra gives the empty path. The service is set right after
     * construction, before the binder is returned.
     */
    override fun onBind(intent: Intent?): IBinder =
        FileInputServiceImpl(intent?.getStringExtra("jp.sysara.pandora.jota.file.FILE") ?: "").also { it.service = this }

    /** The file and the stream that IInputAdapter.Stub opens, reads and closes. */
    abstract class InputAdapter : IInputAdapter.Stub() {
        lateinit var service: JotaFileInputAdapterService

        @JvmField
        var path: String = ""

        @JvmField
        var stream: InputStream? = null
    }
}
