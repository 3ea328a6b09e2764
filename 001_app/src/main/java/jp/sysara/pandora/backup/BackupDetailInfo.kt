/*
 * Wraps one backup file path and derives that backup's date-time from the 14 characters that
 * follow the first '@' in the path. Equality, hashing and parceling all rest on the path alone.
 */
package jp.sysara.pandora.backup

import android.os.Parcel
import android.os.Parcelable

class BackupDetailInfo(val jbkpath: String) : Parcelable {

	val timestamp: String
		get() {
			// Only the first '@' counts. For example, "a@12345678901234x" yields "12345678901234".
			val ats = jbkpath.indexOf('@')
			if (ats >= 0) {
				val start = ats + 1
				// At least 14 characters must follow the '@', or substring throws.
				return jbkpath.substring(start, start + 14)
			}
			// A path with no '@' reads as all zeros, which formatDate renders as "0000/00/00
			// 00:00:00".
			return "00000000000000"
		}

	fun formatDate(): String {
		val t = timestamp
		val sb = StringBuilder()
		// Slices the string as 4/2/2 then 2/2/2 characters, so "12345678901234" becomes
		// "1234/56/78 90:12:34".
		sb.append(t.substring(0, 4))
		sb.append("/")
		sb.append(t.substring(4, 6))
		sb.append("/")
		sb.append(t.substring(6, 8))
		sb.append(" ")

		sb.append(t.substring(8, 10))
		sb.append(":")
		sb.append(t.substring(10, 12))
		sb.append(":")
		sb.append(t.substring(12, 14))

		return sb.toString()
	}

	override fun equals(o: Any?): Boolean {
		if (this === o) return true
		if (o !is BackupDetailInfo) return false

		val that = o as BackupDetailInfo?

		return jbkpath == that!!.jbkpath

	}

	override fun hashCode(): Int {
		return jbkpath.hashCode()
	}

	override fun describeContents(): Int {
		return 0
	}

	override fun writeToParcel(dest: Parcel?, flags: Int) {
		dest?.writeString(jbkpath)
	}

	override fun toString(): String {
		val sb = StringBuilder()
		sb.append("BackupDetailInfo(")
		sb.append("jbkpath=" + jbkpath)
		sb.append(")")
		return sb.toString()
	}

	companion object {

		@JvmField
		val CREATOR: Parcelable.Creator<BackupDetailInfo> = object : Parcelable.Creator<BackupDetailInfo> {
			override fun createFromParcel(source: Parcel): BackupDetailInfo {
				// A null string is replaced by a path with no '@', so its timestamp reads as all
				// zeros.
				return BackupDetailInfo(source.readString() ?: "99999999999999")
			}

			override fun newArray(size: Int): Array<BackupDetailInfo?> {
				return arrayOfNulls(size)
			}
		}
	}
}
