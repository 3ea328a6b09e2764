/*
 * Builds one object on demand for a FileSelectorActivity, picked by kind: a date format, a
 * FileManager, the private "history" preferences, a LicenseManager, or, for any other kind, a time
 * format.
 */
package app.editor

import android.content.Context
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import app.backup.LicenseManager

class ServiceFactoryLambda(val activity: FileSelectorActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> android.text.format.DateFormat.getDateFormat(activity.applicationContext)
            1 -> FileManager(activity)
            2 -> activity.getSharedPreferences("history", Context.MODE_PRIVATE)
            3 -> LicenseManager(activity)
            else -> android.text.format.DateFormat.getTimeFormat(activity.applicationContext)
        }
    }
}
