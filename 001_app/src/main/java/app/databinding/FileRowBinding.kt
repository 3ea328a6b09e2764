/*
 * Wraps one inflated file_row with typed references to its seven views. inflate finds them by id
 * once, so later code reads fields instead of searching the view tree again.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import jp.sysara.pandora.jota.plus.R

/**
 * View binding of layout file_row (written by hand): a file selector row with its type icon, name,
 * label and the time it was last opened.
 */
class FileRowBinding(
    val root: View,
    val icon: ImageView,
    val picture: ImageView,
    val txtMain: TextView,
    val txtSub: TextView,
    val iconHistory: ImageView,
    val txtHistory: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): FileRowBinding {
            val root = inflater.inflate(R.layout.file_row, parent, attachToParent)
            // Views are passed positionally in constructor order. A missing id hands null to a
            // non-null parameter and fails at construction. parent only supplies layout parameters
            // when attachToParent is false.
            return FileRowBinding(root, root.findViewById(R.id.icon), root.findViewById(R.id.picture),
                root.findViewById(R.id.txt_main), root.findViewById(R.id.txt_sub),
                root.findViewById(R.id.icon_history), root.findViewById(R.id.txt_history))
        }
    }
}
