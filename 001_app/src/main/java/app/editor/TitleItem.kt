package app.editor

/**
 * A row of TextRowAdapter viewType 0: a title and its summary.
 */
data class TitleItem(val title: String, val summary: String)
