/*
 * Shows two-line rows, a title and a detail, from the list kept by DataSetAdapter. viewType 0
 * expects TitleItem elements; any other value expects UrlItem elements, whose URL is shown
 * percent-decoded. Both modes inflate the same TextRowBinding, so the mode changes only the
 * holder's last flag, the item cast and the code given to IndexedClickListener.
 */
package app.editor

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.filepicker.contract.DataSetAdapter
import app.filepicker.contract.DraggableViewHolder
import app.databinding.TextRowBinding
import java.net.URLDecoder

class TextRowAdapter(
    dataSet: ArrayList<*>,
    val viewType: Int
) : DataSetAdapter(dataSet) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = createRowHolder(parent)
        return when (this.viewType) {
            // Mode 0 gives the holder false as its last flag; every other mode gives true.
            0 -> DraggableViewHolder(binding, false, false)
            else -> DraggableViewHolder(binding, false, true)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindRowItem(holder as DraggableViewHolder, position)
    }

    override fun getItemCount(): Int {
        return dataSet.count()
    }

    /**
     * Casts parent to RecyclerView; any other ViewGroup throws ClassCastException.
     */
    private fun createRowHolder(parent: ViewGroup): TextRowBinding = createRowHolder(parent as RecyclerView)

    private fun createRowHolder(parent: RecyclerView): TextRowBinding {
        // Both paths inflate TextRowBinding in the same way.
        when (viewType) {
            0 ->
                return TextRowBinding.inflate(
                    LayoutInflater.from(parent.context), parent
                )
        }
        return TextRowBinding.inflate(
            LayoutInflater.from(parent.context), parent
        )
    }

    private fun bindRowItem(viewHolder: DraggableViewHolder, position: Int) {
        val binding = viewHolder.binding as TextRowBinding

        when (viewType) {
            0 -> {
                val rowData = dataSet[position] as TitleItem
                binding.titleText.text = rowData.title
                binding.detailText.text = rowData.summary
                binding.clickArea.setOnClickListener(IndexedClickListener(this, rowData, position, 0))

            }
            else -> {
                val rowData = dataSet[position] as UrlItem
                binding.titleText.text = rowData.name
                var url = rowData.url
                try {
                    // Decodes percent escapes and plus signs, e.g. "a%20b+c" shows as "a b c"; a
                    // malformed escape such as "%zz" throws and is caught.
                    url = URLDecoder.decode(url, "utf-8")
                } catch (e: Exception) {
                    // the undecoded text is shown instead
                }
                binding.detailText.text = url
                binding.clickArea.setOnClickListener(IndexedClickListener(this, rowData, position, 1))
            }
        }
    }
}
