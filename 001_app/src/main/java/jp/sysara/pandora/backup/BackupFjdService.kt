/*
 * Scheduled job that deletes backups through BackupModel.deleteOneMonth.
 */
package jp.sysara.pandora.backup

import android.annotation.TargetApi
import android.os.Build
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.SimpleJobService

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
class BackupFjdService : SimpleJobService() {
    override fun onStartJob(request: JobParameters): Boolean {
        super.onStartJob(request)
        // Returning true reports that work continues asynchronously, which is where
        // SimpleJobService calls onRunJob.
        return true
    }

    override fun onRunJob(request: JobParameters): Int {
        // Any failure from deleteOneMonth is swallowed, so 0 is returned either way.
        try {
            BackupModel(this).deleteOneMonth()
        } catch (ignored: Throwable) {
        }
        return 0
    }
}
