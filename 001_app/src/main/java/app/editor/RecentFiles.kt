/*
 * Lists recently opened files from the history preferences, newest first, and prunes the oldest
 * entries. getRecentFiles reads each string value as comma-separated fields with a timestamp in
 * the third field. It returns up to 20 paths and removes every entry beyond the 300 newest.
 */
package app.editor

import androidx.appcompat.app.AppCompatActivity
import java.util.ArrayList
import kotlin.math.min

data class RecentFiles(
    val activity: AppCompatActivity,
    val clearFocus: () -> Any?,
    val requestFocus: () -> Any?,
    val createAppShortcut: () -> Any?
) {

    val prefs by lazy { activity.getSharedPreferences("history", 0) }

    fun getRecentFiles(): Array<String?> {
        val files = ArrayList<FileEntry>()
        files.removeAll(files)
        val all = prefs.all
        // Non-string values, values with fewer than three fields and values with a non-numeric
        // timestamp are skipped, so they are never returned and never pruned.
        for ((key, data) in all) {
            if (data is String) {
                val parts: Array<String> =
                    data.split(",")
                        .toTypedArray()
                if (parts.size >= 3) {
                    try {
                        val timestamp = parts[2].toLong()
                        val fileEntry = FileEntry(key, timestamp)
                        files.add(fileEntry)
                    } catch (e: Exception) {
                    }
                }
            }
        }
        if (files.size == 0) {
            return arrayOf()
        }
        val max_entries = 20
        val store_entries = 300
        if (files.size > 1) {
            files.sortWith { o1: FileEntry, o2: FileEntry -> o2.timestamp.compareTo(o1.timestamp) }
        }
        val entries = arrayOfNulls<String>(min(max_entries, files.size))
        for (i in entries.indices) {
            entries[i] = files[i].path
        }
        val size = files.size
        val edit = prefs.edit()
        // With 310 valid entries, the 10 oldest are removed, written asynchronously by apply; with
        // 25 entries, 20 paths are returned and none are removed.
        for (i in store_entries..<size) {
            edit.remove(files[i].path)
        }
        edit.apply()
        return entries
    }

}
