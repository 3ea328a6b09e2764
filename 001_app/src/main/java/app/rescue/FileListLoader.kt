/*
 * Lists the non-empty files in the activity's snapshot directory as SnapshotModel in FileOrder(5)
 * order; a missing or unreadable directory gives an empty list.
 */
package app.rescue

import app.sort.FileOrder
import java.io.File
import jp.sysara.pandora.rescuecenter.RescueCenterActivity

/** バックアップファイル一覧を読み込む。 */
internal class FileListLoader(private val activity: RescueCenterActivity) {
    /** バックアップ一覧を取得する。 */
    suspend fun load(): List<SnapshotModel> {
        val cacheDir: File = activity.snapshotDir.value
        return cacheDir.listFiles().orEmpty()
                .filter { it.length() > 0 }
                .sortedWith(FileOrder(5))
                .map { file -> SnapshotModel(file) }
    }
}
