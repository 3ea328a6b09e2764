/*
 * Holds one phrase entry: its text, two category numbers, an extra number and an optional key
 * action listener.
 */
package app.editor

import jp.sysara.pandora.jotaplus.PhraseListView

class PhraseItem(
    val text: String,
    val categoryType: Int,
    val categoryId: Int,
    val extra: Int,
    val owner: KeyActionListener?
) {
    /**
     * Reads the text from the view's string resources and always sets extra to 0.
     */
    constructor(
        ctx: PhraseListView,
        stringResId: Int,
        categoryType: Int,
        categoryId: Int,
        keyActionListener: KeyActionListener?
    ) : this(
        ctx.context.resources.getString(stringResId),
        categoryType,
        categoryId,
        0,
        keyActionListener
    )
}
