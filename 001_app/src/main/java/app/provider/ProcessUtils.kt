/*
 * Fills the fields of h_2(13) and returns what its i() builds, either for one named process or for
 * each running process that shares the calling app's uid.
 */
package app.provider

import android.app.ActivityManager
import android.content.Context
import androidx.work.impl.constraints.trackers.h_2
import process.ProcessDetails

/**
 * pid and importance default to 0, and the default-process flag k is always false here, so callers
 * must pass pid and importance themselves.
 */
fun createProcessInfo(
    processName: String,
    pid: Int = 0,
    importance: Int = 0
): ProcessDetails {
    val builder = h_2(13)
    builder.c = processName
    builder.i = pid
    builder.j = importance
    builder.k = false
    return builder.i()
}

fun listProcessesForApp(context: Context): ArrayList<ProcessDetails> {
    val uid = context.applicationInfo.uid
    val processName = context.applicationInfo.processName
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
    // A missing ActivityManager or a null process list gives an empty result, and processes with
    // other uids are dropped.
    return (activityManager?.runningAppProcesses ?: emptyList()).filterNotNull().filter {
        it.uid == uid
    }.map {
        val builder = h_2(13)
        // A running process with no name throws NullPointerException and ends the whole listing
        // instead of being skipped.
        builder.c = it.processName ?: throw NullPointerException("Null processName")
        builder.i = it.pid
        builder.j = it.importance
        // Marks the entry that runs in the application's default process
        builder.k = it.processName == processName
        builder.i()
    }.toCollection(arrayListOf())
}
