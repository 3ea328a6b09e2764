/*
 * Builds list rows for connector entries, reusing a recycled row and its cached view holder when
 * one is passed in. Each row shows the entry's name and an icon tinted black. Rows after the first
 * also show whether the app is not installed, logged in or logged out.
 */
package app.editor

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import jp.sysara.pandora.jota.plus.R

class FileEnumerateAdapter(
    context: Context,
    resource: Int,
    textViewResourceId: Int,
    objects: Array<ConnectorStruct>
) : ArrayAdapter<ConnectorStruct>(context, resource, textViewResourceId, objects) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: FileEnumerateViewHolder
        val rowView: View
        if (convertView != null) {
            rowView = convertView
            // A recycled row always carries the holder that was set as its tag when it was first
            // inflated.
            holder = convertView.tag as FileEnumerateViewHolder
        } else {
            rowView = View.inflate(context, R.layout.adapter_list_row, null)
            holder = FileEnumerateViewHolder(
                rowView.findViewById(R.id.txtMain),
                rowView.findViewById(R.id.txtSub),
                rowView.findViewById(R.id.typeIcon)
            )
            rowView.tag = holder
        }
        val item = getItem(position)!!
        holder.main.text = item.displayName
        // The first row has no login state line.
        if (position == 0) {
            holder.sub.visibility = View.INVISIBLE
        } else {
            holder.sub.visibility = View.VISIBLE
            // Installation is checked first, so an entry that is not installed reads as not
            // installed whatever its login flag says.
            holder.sub.text = context.getString(
                if (!item.installed) R.string.adapter_not_installed
                else if (item.loggedIn) R.string.adapter_logged_in
                else R.string.adapter_logged_out
            )
        }
        holder.icon.setImageResource(item.iconResId)
        holder.icon.setColorFilter(Color.BLACK)
        return rowView
    }
}
