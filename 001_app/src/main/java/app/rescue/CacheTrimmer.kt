/*
 * Bounds the two backup directories under filesDir by deleting files past a size total, under the
 * lock FileSaver also holds.
 */
package app.rescue

import android.content.Context
import app.sort.FileOrder
import java.io.File

internal class CacheTrimmer(private val context: Context) {
    /** バックアップ保存先に1/2GB超のデータがあれば消す。 */
    suspend fun trim() {
        for (dir in listOf("snapshot", "filesnapshot")) {
            synchronized(SparseCache.LOCK) {
                try {
                    File(context.filesDir, dir).listFiles()
                            ?.sortedWith(FileOrder(6))
                            ?.let {
                                var total = 0L
                                for (file in it) {
                                    // Tested before adding, so the file crossing 1 shl 29 =
                                    // 536870912 bytes survives: three 300 MB files keep two (600
                                    // MB total) and delete the third.
                                    if (total < (1 shl 29)) {
                                        total += file.length()
                                    } else {
                                        file.delete()
                                    }
                                }
                            }
                } catch (ex: Exception) {
                }
            }
        }
    }
}
