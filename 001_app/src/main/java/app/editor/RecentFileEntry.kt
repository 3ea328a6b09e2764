/*
 * Parses a recent-file record of the form name|label|size|lastModified. It then looks up the
 * history entry stored under the file's path and takes that entry's third comma-separated field as
 * storedTime.
 */
package app.editor

import app.rescue.Ordering
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class RecentFileEntry(val activity: FileSelectorActivity, n: String): Ordering {

	var name: String
	val label: String
	var size: Long = 0
	var lastModified: Long = 0
	val storedTime: Long

	init {
		// A record with no '|' is taken as a bare name, with label " " and size and lastModified
		// left at 0.
		if (n.indexOf('|') == -1) {
			name = n
			label = " "
		} else {
			val splitValue = n.split(Regex("\\|")).dropLastWhile { it.isEmpty() }.toTypedArray()
			name = splitValue[0]
			label = splitValue[1]
			// "a|b|3|17" gives size 3 and lastModified 17. A missing or non-numeric size field
			// resets both to 0.
			try {
				size = splitValue[2].toLong()
				lastModified = splitValue[3].toLong()
			} catch (e: Exception) {
				size = 0
				lastModified = 0
			}
		}
		val stored = activity.historyPrefs.getString(activity.pathOf(name), null)
		storedTime = stored?.split(",")?.run {
			// Inside run, size is the split list's size, not the entry's size. So "a,b,42" gives
			// storedTime 42, while fewer than three fields give 0.
			if (size >= 3) {
				this[2].toLong()
			} else {
				0L
			}
		} ?: 0L
	}

	override fun precedes(other: Ordering): Boolean {
		return false
	}

	override fun follows(other: Ordering): Boolean {
		// Only another RecentFileEntry with an equal name matches; any other Ordering gives false.
		return  name == (other as? RecentFileEntry)?.name
	}
}
