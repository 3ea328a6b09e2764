/*
 * Immutable pair of a clip's text and its access timestamp, with equality and hash built from both
 * fields, so two items match only when text and time both agree.
 */
package app.editor

class ClipItem (val text:String, val lastAccess:Long){
    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ClipItem) return false

        if (text != other.text) return false
        if (lastAccess != other.lastAccess) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        result = 31 * result + lastAccess.hashCode()
        return result
    }

    override fun toString(): String {
        return "ClipedItem(text=$text, lastaccess=$lastAccess)"
    }


}
