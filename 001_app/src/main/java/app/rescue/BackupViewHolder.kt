package app.rescue

import androidx.recyclerview.widget.y1_2

import app.databinding.RowBinding

/**
 * ViewHolder for backup items
 */
class BackupViewHolder(val binding: RowBinding) : y1_2(binding.root)
