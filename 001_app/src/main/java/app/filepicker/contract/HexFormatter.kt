/*
 * Formats one byte as two lowercase hex digits; -1 gives "ff" and 10 gives "0a".
 */
package app.filepicker.contract

inline val HexFormatter: (Byte) -> String
    get() = { b -> "%02x".format(b) }
