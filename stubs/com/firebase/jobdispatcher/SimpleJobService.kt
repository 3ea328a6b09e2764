/*
 * Stand-in for the job-scheduling library's simple job service (Firebase JobDispatcher's
 * SimpleJobService and JobParameters), which no registry serves.
 * A plain Service: each start runs the job once, onStartJob runs onRunJob on a worker
 * thread, then the service stops. No scheduling: whoever wants the job starts the service.
 */
package com.firebase.jobdispatcher

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** The job's parameters: its tag (the starting intent's action). */
class JobParameters(val tag: String?)

abstract class SimpleJobService : Service() {
    /** Runs the job off the main thread; true = still working. */
    open fun onStartJob(request: JobParameters): Boolean {
        Thread {
            // onRunJob's result is dropped, unlike the library, which reschedules on
            // RESULT_FAIL_RETRY.
            onRunJob(request)
            stopSelf()
        }.start()
        return true
    }

    /** The job's work; 0 = success. */
    abstract fun onRunJob(request: JobParameters): Int

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        onStartJob(JobParameters(intent?.action))
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
