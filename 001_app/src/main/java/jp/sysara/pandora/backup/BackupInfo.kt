/*
 * Groups one backed-up file's name and original path with its list of BackupDetailInfo entries,
 * and parcels all three in a fixed order. Equality and the hash combine those three fields.
 * primaryDetail takes no part in equality, hashing or parceling, so it comes back null after a
 * parcel round trip.
 */
package jp.sysara.pandora.backup

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds backuped file data.
 */
class BackupInfo(val filename: String, val originalpath: String, val details: List<BackupDetailInfo>) : Parcelable {



    /**
     * Mutable and exposed as a plain Java field. It starts as null and is set from outside this
     * class.
     */
    @JvmField
    var primaryDetail: BackupDetailInfo? = null

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BackupInfo) return false

        val that = o as BackupInfo?

        if (filename != that!!.filename) return false
        if (originalpath != that.originalpath) return false
        // List equality compares element by element through BackupDetailInfo.equals, so both
        // objects need the same paths in the same order.
        return details == that.details

    }

    override fun hashCode(): Int {
        var result = filename.hashCode()
        // Uses the usual 31-multiplier combination, which agrees with equals because it uses the
        // same three fields.
        result = 31 * result + originalpath.hashCode()
        result = 31 * result + details.hashCode()
        return result
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeString(filename)
        dest?.writeString(originalpath)
        // This write order (filename, originalpath, then the list) must match the read order in
        // createFromParcel.
        dest?.writeTypedList(details)
    }

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("BackupInfo(")
        sb.append("filename=$filename, ")
        sb.append("originalpath=" + originalpath + ", ")
        sb.append("details=" + details)
        sb.append(")")
        return sb.toString()
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<BackupInfo> = object : Parcelable.Creator<BackupInfo> {
            override fun createFromParcel(source: Parcel): BackupInfo {
                // Reads in the same order the values were written: two strings, then the list.
                return BackupInfo(source.readString(),
                        source.readString(),
                        ArrayList<BackupDetailInfo>().apply {
                            // Fills the fresh list in place, rebuilding each entry through
                            // BackupDetailInfo.CREATOR.
                            source.readTypedList(this, BackupDetailInfo.CREATOR)
                        })
            }

            override fun newArray(size: Int): Array<BackupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
