/*
 * Holds one color setting's current, saved and pending values; build assigns value, copies it to
 * savedValue and clears tempValue and tempOld.
 */
package app.editor

class SettingEntry(val id: String, val defaultColor: Int) {
    var changed = false
    var tempValue: String? = null
    var tempOld: String? = null
    var savedValue: String? = null
    var value: String? = null
        private set(value) {
            field = value
            savedValue = this.value
            tempValue = null
            tempOld = null
        }

    fun build(value: String?) {
        this.value = value
    }
}
