/*
 * Suspending callable that makes the file selector activity load files.
 */
package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity

class FileSelectorSuspendLambda(private val activity: FileSelectorActivity) {
  suspend operator fun invoke() {
    activity.loadFiles()
  }
}
