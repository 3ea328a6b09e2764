/*
 * Lists the activity's file entries in a RecyclerView. applyFilter reads activity.files, drops
 * entries according to the backup, hidden and extension settings, sorts them with the activity's
 * comparator, and keeps the names that contain the filter text. It assigns the result to
 * filteredData, which is the only list the binding and count methods read. onBindViewHolder draws
 * the name with each match highlighted, the label, an icon for the entry type and, when a time is
 * stored, a date line. A row click reaches listener through MultiClickListener kind 1 with the
 * name and false.
 */
package app.editor

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.FileRowBinding
import app.span.HighlightSpan
import java.util.Date
import java.util.Locale
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.FileSelectorActivity

/**
 * RecyclerView のアダプター
 */
class FileListAdapter(
    private val activity: FileSelectorActivity,
    context: Context,
    val listener: (String, Boolean) -> Unit
) : RecyclerView.Adapter<BindingViewHolder>() {

    /**
     * Starts empty, so getItemCount returns 0 until applyFilter runs. Each assignment goes through
     * FilteredDataDelegate, which holds the activity and this adapter.
     */
    private var filteredData: List<RecentFileEntry> by FilteredDataDelegate(emptyList(), activity, this)
    /**
     * Matching against this text is case-sensitive. Setting it does nothing until applyFilter
     * runs, and an empty value turns off both filtering and highlighting.
     */
    var filter: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder {
        return BindingViewHolder(FileRowBinding.inflate(activity.layoutInflater))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(viewHolder: BindingViewHolder, position: Int) {

        // A position past the list end leaves the recycled row unchanged.
        if (filteredData.size > position) {
            val item = filteredData[position]
            val b = viewHolder.binding

            // Listeners are set again on each bind because a recycled view must point to its
            // current item.
            b.root.setOnClickListener(MultiClickListener(1, this, item))
            b.root.setOnLongClickListener(ItemLongClickListener(this, item))

            val name = item.name
            val span: CharSequence
            if (filter.isNotEmpty()) {

                val ss = SpannableString(name)

                // len starts at 0, so the first search begins at index 0. Each later search starts
                // after the previous match, so matches never overlap. For example, filter "aa" in
                // "aaaa" highlights 0 to 2 and 2 to 4, not 1 to 3.
                var pos = 0
                var len = 0

                // Highlight every occurrence of the filter text
                do {
                    pos = name.indexOf(filter, pos + len)
                    if (pos != -1) {
                        len = filter.length
                        // The hex literal is above Int.MAX_VALUE, so it is a Long, and toInt() is
                        // needed to pass it as an Int.
                        ss.setSpan(HighlightSpan(0x80808000.toInt()), pos, pos + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                } while (pos != -1)

                span = ss
            } else {
                span = name
            }
            b.txtMain.setText(span)
            b.txtSub.setText(item.label)

            // Every view is reset because rows are recycled. The history views stay hidden unless
            // a timestamp below shows them.
            b.icon.visibility = View.VISIBLE
            b.picture.visibility = View.GONE
            b.txtHistory.visibility = View.GONE
            b.iconHistory.visibility = View.GONE

            if (".." == item.name) {
                b.icon.setImageResource(R.drawable.ic_baseline_arrow_upward_24)
            } else if (item.name.endsWith("/")) {
                b.icon.setImageResource(R.drawable.ic_baseline_folder_24)
            } else {

                b.icon.setImageResource(R.drawable.ic_baseline_description_24)

                val timestamp = item.storedTime;

                // A storedTime of 0 means no history line. Any other value is read by Date as
                // milliseconds since the epoch.
                if (timestamp != 0L) {
                    b.txtHistory.visibility = View.VISIBLE
                    val d = Date(timestamp)
                    b.txtHistory.text = activity.dateFormat.format(d) + " " + activity.timeFormat.format(d)
                    b.iconHistory.visibility = View.VISIBLE
                    b.iconHistory.setImageResource(R.drawable.ic_baseline_history_9)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    fun applyFilter() {
        val list = ArrayList<RecentFileEntry>()

        var readData: List<RecentFileEntry> = activity.files

        readData = readData.filter {
            // ~ファイルを隠すフラグが有効の場合、~ファイルを除去
            activity.showBackup || !(it.name.endsWith("~"))
        }.filter {
            // Dot files are hidden unless showHidden is set, but ".." is always kept.
            activity.showHidden || !(it.name.startsWith(".") && it.name != "..")
        }.filter {
            // The extension check applies only when useExtensionFilter and textOnly are both set
            // and the entry is neither ".." nor a folder; any other entry passes. The extension is
            // the text after the last dot, lowercased. For example, "Notes.MD" gives "md", which
            // is in the list, so it is kept. A name with no dot is dropped. A file is also kept
            // when the MIME map gives a type starting with "text/".
            !(activity.useExtensionFilter && activity.textOnly && it.name != ".." && !it.name.endsWith("/")) || // ファイルの拡張子をチェック
                    run {
                        val dot = it.name.lastIndexOf('.')
                        dot != -1 && run {
                            val ext = it.name.substring(dot+1).lowercase(Locale.ENGLISH)

                            run {
                                activity.mimeTypeMap.getMimeTypeFromExtension(ext)?.let { type ->
                                    type.startsWith("text/")
                                } ?: false
                            } || ";js;pl;bat;sh;php;tcl;vbs;c;cpp;h;m;ini;conf;csv;log;md;re;".contains(";$ext;")
                        }
                    }
        }

        readData.forEach {
            list.add(it)
        }

        list.sortWith(activity.comparator())

        // The ".." entry is kept even when it does not contain the filter text, so the row for the
        // parent folder stays visible.
        filteredData = list.sortedWith(activity.comparator()).filter {
            filter.isEmpty() || it.name.contains(filter) || it.name == ".."
        }
    }

}
