/*
 * Removes the snapshot files whose modification time is strictly below deleteThreshold and returns
 * the files it tried to delete.
 */
package app.rescue

import java.io.File

import jp.sysara.pandora.rescuecenter.RescueCenterActivity

/**
 * Deletes the snapshot files last modified before the threshold and returns them.
 */
class DeleteOldBackupsAction(
    private val activity: RescueCenterActivity,
    private val deleteThreshold: Long
) {

    fun deleteOldBackups(): ArrayList<File>? {
        // Returns null when listFiles gives null, as for a missing directory. Otherwise the
        // returned list holds every matched file, even when delete() returned false.
        val list = activity.snapshotDir.value.listFiles()
        return list?.let {
            val deleteList = ArrayList<File>()
            it.filter { file ->
                file.lastModified() < deleteThreshold
            }.forEach { file ->
                deleteList.add(file)
            }
            deleteList.forEach { file ->
                file.delete()
            }
            deleteList
        }
    }
}
