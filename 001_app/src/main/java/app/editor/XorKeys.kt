package app.editor

/**
 * The AES/CBC initialisation vector of the signed settings export (StorageManager2). The
 * original value is not known, so exports of other builds don't import here.
 */
object XorKeys {
    val keyBytes = byteArrayOf(
        0x4a, 0x6f, 0x74, 0x61, 0x2b, 0x53, 0x65, 0x74,
        0x74, 0x69, 0x6e, 0x67, 0x73, 0x49, 0x56, 0x31,
    )
}
