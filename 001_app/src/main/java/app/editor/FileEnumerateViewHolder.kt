/*
 * Caches a list row's main text, sub text and icon views for reuse.
 */
package app.editor

import android.widget.ImageView
import android.widget.TextView

class FileEnumerateViewHolder(
    val main: TextView,
    val sub: TextView,
    val icon: ImageView
)
