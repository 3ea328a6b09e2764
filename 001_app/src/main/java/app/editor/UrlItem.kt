package app.editor

/**
 * A history row: the display name, the file path or URI shown under it, and the history key (the path).
 */
class UrlItem(val name: String, val url: String, val key: String = url)
