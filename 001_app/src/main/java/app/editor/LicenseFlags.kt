/*
 * One process-wide flag; @JvmField lets Java read and set it directly.
 */
package app.editor

/**
 * Set once the vertical-text add-on has been told that this app is licensed.
 */
object LicenseFlags {
    @JvmField
    var vtextLicensed = false
}
