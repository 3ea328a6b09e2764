/*
 * Holds a file-row binding and uses its root as the row view.
 */
package app.editor

import androidx.recyclerview.widget.RecyclerView
import app.databinding.FileRowBinding

class BindingViewHolder(val binding: FileRowBinding) : RecyclerView.ViewHolder(binding.root)
