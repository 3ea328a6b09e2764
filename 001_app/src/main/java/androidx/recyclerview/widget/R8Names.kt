package androidx.recyclerview.widget

// The list code names these RecyclerView types by their R8 names.

/** RecyclerView.ViewHolder. */
typealias y1_2 = RecyclerView.ViewHolder

/** ItemTouchHelper. */
typealias i0_2 = ItemTouchHelper
