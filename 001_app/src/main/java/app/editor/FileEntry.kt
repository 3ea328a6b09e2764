/*
 * Pairs a file path with a Long timestamp; both are read-only.
 */
package app.editor

class FileEntry(val path: String, val timestamp: Long)
