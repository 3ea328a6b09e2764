/*
 * Deletes each entry listed in JotaTextEditor.sTempDirectory, which must be non-null. A non-empty
 * subdirectory stays, because File.delete() fails on it.
 */
package app.editor

import java.io.File
import jp.sysara.pandora.jotaplus.JotaTextEditor

class ClearTempFilesCoroutine {

    suspend fun clearTempFiles() {
        for (file in JotaTextEditor.sTempDirectory!!.listFiles() ?: arrayOf<File>()) {
            if (file.exists()) {
                file.delete()
            }
        }
    }

}
