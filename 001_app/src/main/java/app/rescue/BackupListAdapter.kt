/*
 * Shows snapshot files in a RecyclerView. Assigning data diffs the new list through
 * ObservedListProperty. onCreateViewHolder builds a RowBinding by hand, and onBindViewHolder fills
 * in the name and last-modified time and attaches a MultiClickListener.
 */
package app.rescue

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.databinding.RowBinding
import app.datastore.ActionLambda
import app.editor.MultiClickListener

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.rescuecenter.RescueCenterActivity

/**
 * Adapter for the backup file list
 */
class BackupListAdapter(
    val activity: RescueCenterActivity,
    val context: Context,
    val listener: ActionLambda
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each assignment is diffed against the previous list and the changes go to this adapter, so
     * no notify call is needed after setting it.
     */
    var data: List<SnapshotModel> by ObservedListProperty(listOf(), this)

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as BackupViewHolder
        // A position at or past data.size binds nothing, so the recycled row keeps its old text
        // and listener.
        if (data.size > position) {
            val model = data.get(position)
            val binding = holder.binding
            (binding.filename as TextView).text = activity.displayName(model.file)
            (binding.path as TextView).text = ""

            // Locale.US keeps the digits Western whatever the device locale is; the time shown is
            // in the default time zone.
            val df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
            (binding.last as TextView).text = context.getString(
                R.string.label_backup_lastupdate,
                df.format(Date(model.file.lastModified()))
            )

            // A new listener is set on every bind, which replaces the one left from the row's
            // previous model.
            binding.root.setOnClickListener(MultiClickListener(2, this, model))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val child = LayoutInflater.from(context)
            .inflate(R.layout.backup_filelist_row, parent, false)
        // Id of the first child view that could not be found
        var missingId = R.id.divider
        val divider = child.findViewById<View>(R.id.divider)
        if (divider != null) {
            missingId = R.id.filename
            val filename = child.findViewById<TextView>(R.id.filename)
            if (filename != null) {
                missingId = R.id.last
                val last = child.findViewById<TextView>(R.id.last)
                if (last != null) {
                    missingId = R.id.path
                    val path = child.findViewById<TextView>(R.id.path)
                    if (path != null) {
                        // Throws ClassCastException if the layout's root is not a LinearLayout.
                        val binding = RowBinding(child as LinearLayout, divider, filename, last, path, 0)
                        return BackupViewHolder(binding)
                    }
                }
            }
        }
        // This is reached only when a lookup failed, and missingId names that view; for example,
        // it is R.id.last when divider and filename exist but last does not.
        val resourceName = child.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
