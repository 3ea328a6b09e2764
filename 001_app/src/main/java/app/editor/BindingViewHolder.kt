package app.editor

import androidx.recyclerview.widget.RecyclerView
import app.databinding.ListItemBinding

/**
 * The binding's root serves as the row's item view.
 */
class BindingViewHolder(val binding: ListItemBinding) : RecyclerView.ViewHolder(binding.root)
