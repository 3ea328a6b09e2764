package app.rescue

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/** DiffResult.dispatchUpdatesTo under its R8 name (ObservedListProperty). */
fun DiffUtil.DiffResult.a(adapter: RecyclerView.Adapter<*>) = dispatchUpdatesTo(adapter)
