/*
 * Supplies the 16 bytes, one AES block, that the signed settings export uses as its CBC
 * initialisation vector.
 */
package app.editor

/**
 * The AES/CBC initialisation vector of the signed settings export (StorageManager2). The
 * original value is not known, so exports of other builds don't import here.
 */
object XorKeys {
    val keyBytes = byteArrayOf(
        0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07,
        0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f,
    )
}

// BetaLicenseTask's name for the same key bytes
typealias KeyBytes = XorKeys
