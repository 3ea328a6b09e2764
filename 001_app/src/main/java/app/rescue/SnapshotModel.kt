/*
 * Wraps one snapshot file. precedes is data-class equality on file. follows compares absolute
 * paths and is false for any other Ordering type.
 */
package app.rescue

import java.io.File

/**
 * Data model for a backup snapshot file
 */
data class SnapshotModel(@JvmField val file: File) : Ordering {
    override fun precedes(other: Ordering): Boolean {
        return this == other
    }

    override fun follows(other: Ordering): Boolean {
        return file.absolutePath == ((other as? SnapshotModel)?.file?.absolutePath)
    }
}
