/*
 * Backs a pick list in which each row is a recycled text view showing an item's title with its
 * icon at the start.
 */
package app.editor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import jp.sysara.pandora.jota.plus.R

class PickAdapter(context: Context, val items: ArrayList<*>) : BaseAdapter() {
    val inflater: LayoutInflater

    init {
        this.inflater = context.getSystemService("layout_inflater") as LayoutInflater
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): Any {
        return this.items[position]
    }

    /**
     * The row id is just the position, so ids shift whenever items change.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        var view2 = view
        if (view2 == null) {
            view2 = this.inflater.inflate(R.layout.pick_item, parent, false)
        }
        // Every element must be an ItemInfo, and the pick_item layout root must be a TextView, or
        // these casts throw.
        val item = this.items[position] as ItemInfo
        val tv = view2 as TextView
        tv.setText(item.title)
        tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null)
        return tv
    }
}
