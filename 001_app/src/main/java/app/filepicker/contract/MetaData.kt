/*
 * Describes one document entry by its id, name, optional size and modification time, and whether
 * it is a file. Two entries are equal only when all five fields match.
 */
package app.filepicker.contract

class MetaData(
    val documentId : String,
    val fileName : String,
    val size : Long?,
    val lastModified : Long?,
    val isFile : Boolean) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MetaData) return false

        if (documentId != other.documentId) return false
        if (fileName != other.fileName) return false
        if (size != other.size) return false
        if (lastModified != other.lastModified) return false
        if (isFile != other.isFile) return false

        return true
    }

    override fun hashCode(): Int {
        var result = documentId.hashCode()
        result = 31 * result + fileName.hashCode()
        // A null size or lastModified adds 0 before the next multiply by 31, so entries that lack
        // these values still hash consistently with equals.
        result = 31 * result + (size?.hashCode() ?: 0)
        result = 31 * result + (lastModified?.hashCode() ?: 0)
        // isFile folds in as 1 for true and 0 for false.
        result = 31 * result + (if (isFile) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "MetaData(documentId=$documentId, fileName=$fileName, size=$size, lastModified=$lastModified, isFile=$isFile)"
    }

}
