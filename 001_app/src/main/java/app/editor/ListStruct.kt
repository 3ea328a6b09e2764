/*
 * Value holder pairing a string with an int; equality compares both fields, and the hash is 31
 * times the string's hash plus sub.
 */
package app.editor

class ListStruct (val main:String, val sub:Int){

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is ListStruct) return false

        if (main != other.main) return false
        if (sub != other.sub) return false

        return true
    }

    override fun hashCode(): Int {
        var result = main.hashCode()
        result = 31 * result + sub
        return result
    }

    override fun toString(): String {
        return "ListStruct(main=$main, sub=$sub)"
    }


}
