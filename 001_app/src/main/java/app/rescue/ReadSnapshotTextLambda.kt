/*
 * Reads a snapshot file's text in the charset detectCharset picks, and returns an empty string if
 * detection or reading throws.
 */
package app.rescue

import jp.sysara.pandora.rescuecenter.RescueCenterActivity

/**
 * Reads the text of a snapshot file.
 */
class ReadSnapshotTextLambda(
    private val activity: RescueCenterActivity,
    private val file: SnapshotModel
) {
    fun readSnapshotText(): String = try {
        val encoding = activity.detectCharset(file.file)
        file.file.readText(encoding)
    } catch (e: Exception) {
        ""
    }
}
