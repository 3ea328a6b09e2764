package jp.sysara.pandora.backup

import android.annotation.TargetApi
import android.os.Build
import d.d.a.u2bd
import d.d.a.u2be

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
class BackupFjdService : u2be() {
    override fun ˊ(request: u2bd): Boolean {
        super.ˊ(request)
        return true
    }

    override fun ˎ(request: u2bd): Int {
        // Any failure from runJob is swallowed, so 0 is returned either way.
        try {
            BackupModel(this).runJob()
        } catch (ignored: Throwable) {
        }
        return 0
    }
}
