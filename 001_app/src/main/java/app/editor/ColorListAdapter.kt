/*
 * Binds each ColorName to a TextView row in a color picker list. A row with a nonzero color is
 * painted in that color and shows its name and hex code. The text is black or white, chosen by how
 * bright the color is. A zero color shows just the name on light gray. Rows reuse the activity's
 * item height and padding, and each row gets a click listener tied to the activity.
 */
package app.editor

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.TextView
import jp.sysara.pandora.jotaplus.ColorPickerActivity

/**
 * DEFAULT_FLAG is passed as the layout resource, but getView builds every row itself, so
 * ArrayAdapter never inflates that resource.
 */
class ColorListAdapter(private val activity: ColorPickerActivity, private val context: Context, elements: Array<ColorName>)
    : ArrayAdapter<ColorName>(context, DEFAULT_FLAG, elements) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Recycled rows arrive as convertView; only newly created views need layout params and
        // padding.
        var view = convertView as TextView?

        if (view == null) {
            view = TextView(context)
            view!!.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, activity.mItemHeight)
            view!!.setPadding(activity.mItemPadding,activity.mItemPadding,activity.mItemPadding,activity.mItemPadding)
        }

        val colorName = getItem(position) as ColorName
        val itemColor = colorName.color
        val itemName = colorName.name
        if (itemColor != 0) {
            // The mask drops the alpha byte, so 0xFF336699 formats as "#336699" under the name.
            val sb = java.lang.String.format("%1\$s\n#%2\$06X", itemName, itemColor and 0xFFFFFF)
            val colorRGB = itemColor

            view!!.text = sb
            view!!.setBackgroundColor(colorRGB)
            // Perceived brightness decides between dark and light text
            val f = ((0xff0000 and colorRGB) shr 16) / 255.0f * 0.299f + ((0xff00 and colorRGB) shr 8) / 255.0f * 0.587f + (0xff and colorRGB) / 255.0f * 0.114f

            if (f > 0.5f) {
                view!!.setTextColor(Color.BLACK)
            } else {
                view!!.setTextColor(Color.WHITE)
            }
        } else {
            view!!.text = itemName
            view!!.setBackgroundColor(Color.LTGRAY)
            view!!.setTextColor(Color.BLACK)
        }

        // The tag and listener are reset on every bind, so a recycled view never keeps the
        // previous row's item.
        view!!.tag = colorName

        view!!.setOnClickListener(ColorPickerClickListener(activity, 2))
        return view!!
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
