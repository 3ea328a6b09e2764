package app.editor

/**
 * A row of the file selector's side menu (RowAdapter VIEWTYPE_FILESELECTOR): type (1 header,
 * 2 bookmark (swipable), 3/5/6 entries with an icon, 7 checkbox, 8 spacer), label, icon resource,
 * itemId, checked state, and the listener its checkbox reports to.
 */
class RowItem(
    val type: Int,
    val label: String,
    val icon: Int,
    val itemId: Int,
    var checked: Boolean = false,
    val listener: Any? = null,
    /** The file selector action code a tap on the row sends to [listener] (an ActionCallback). */
    val action: Int = 0
)
