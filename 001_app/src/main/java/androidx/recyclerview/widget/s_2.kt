package androidx.recyclerview.widget

/**
 * DiffUtil.Callback under its R8 name, with the R8 names of its two comparisons:
 * a = areContentsTheSame, b = areItemsTheSame (the list sizes stay the real members).
 */
abstract class s_2 : DiffUtil.Callback() {
    abstract fun a(oldPos: Int, newPos: Int): Boolean
    abstract fun b(oldPos: Int, newPos: Int): Boolean
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = a(oldItemPosition, newItemPosition)
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = b(oldItemPosition, newItemPosition)
}
