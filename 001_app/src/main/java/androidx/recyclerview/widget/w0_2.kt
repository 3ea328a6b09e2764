package androidx.recyclerview.widget

import android.view.ViewGroup

/**
 * RecyclerView.Adapter under its R8 name, with the R8 names of its three callbacks:
 * a = getItemCount, e = onBindViewHolder, f = onCreateViewHolder (the parent is the RecyclerView).
 */
abstract class w0_2<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    abstract fun a(): Int
    abstract fun e(holder: VH, position: Int)
    abstract fun f(parent: RecyclerView, viewType: Int): VH

    override fun getItemCount(): Int = a()
    override fun onBindViewHolder(holder: VH, position: Int) = e(holder, position)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH = f(parent as RecyclerView, viewType)
}
