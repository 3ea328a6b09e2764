/*
 * Stand-in for the job-scheduling library's simple job service (Firebase JobDispatcher's
 * SimpleJobService / JobParameters under their R8 names u2be / u2bd), which no registry serves.
 * A plain Service: each start runs the job once, ˊ = onStartJob (runs ˎ = onRunJob on a worker
 * thread), then the service stops. No scheduling: whoever wants the job starts the service.
 */
package d.d.a

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The job's parameters: its tag (the starting intent's action). */
class u2bd(val tag: String?)

abstract class u2be : Service() {
    /** onStartJob: runs the job off the main thread; true = still working. */
    open fun ˊ(request: u2bd): Boolean {
        Thread {
            ˎ(request)
            stopSelf()
        }.start()
        return true
    }

    /** onRunJob: the job's work; 0 = success. */
    abstract fun ˎ(request: u2bd): Int

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        ˊ(u2bd(intent?.action))
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
