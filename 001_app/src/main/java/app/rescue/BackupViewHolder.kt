package app.rescue

import androidx.recyclerview.widget.RecyclerView

import app.databinding.RowBinding

/**
 * ViewHolder for backup items
 */
class BackupViewHolder(val binding: RowBinding) : RecyclerView.ViewHolder(binding.root)
