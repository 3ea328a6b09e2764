/*
 * Lists the snapshot files kept in a "snapshot" folder under the app's files directory, newest
 * first, and lets the user restore, preview or delete one. Each time the activity resumes, it
 * scans the folder on an IO thread behind a progress dialog and gives the result to a RecyclerView
 * adapter. Tapping a row reads that file's text and opens a dialog for it. Restoring returns the
 * text as the "snapshotData" extra with RESULT_OK and finishes, so the caller gets it through its
 * activity result; deleting removes the file and recreates the activity, which scans again.
 */
package jp.sysara.pandora.snapshot

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jota.plus.theme.ThemeProvider
import jp.sysara.pandora.jotaplus.JotaActivity

import kotlin.text.Charsets

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

@TargetApi(21)
class SnapshotListActivity : JotaActivity() {

    private val themeProvider: ThemeProvider by lazy { ThemeProvider.getInstance(this) }
    private val recyclerView: RecyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    private val activity: SnapshotListActivity by lazy { this }
    /**
     * Path only; if the folder does not exist, listFiles returns null and the scan below yields an
     * empty list.
     */
    private val snapshotDir: File by lazy { File(filesDir, "snapshot") }
    private var progressDialog: ProgressDialog? = null

    data class SnapshotModel(
        val file: File
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        /**
         * The theme is set before super.onCreate so that it applies to every view this activity
         * creates.
         */
        setTheme(themeProvider.theme.styleResId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.backup_filelist)
        supportActionBar?.setHomeButtonEnabled(true)
        setLogo(themeProvider.logo)
        /**
         * Only the layout manager is set here; the adapter is replaced on each resume once the
         * scan finishes.
         */
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.backupmenu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item = menu.findItem(R.id.menu_toolbtn)
        // Forces the tool button to always show in the action bar, with the icon from the current
        // theme.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        item.setIcon(ThemeProvider.getInstance(this@SnapshotListActivity).toolButtonIcon)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Runs on every resume, including after recreate() from a delete, so the list always reflects
     * the folder's current contents.
     */
    override fun onResume() {
        super.onResume()
        setTitle(R.string.label_backup_restore)
        val snapshots = scanSnapshots()
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
        // The progress dialog stays up while the snapshot list is being loaded
        Observable.using({
            // Opening the dialog is the resource factory, so it appears when the subscription
            // starts, and the disposal action below closes it when loading ends or is
            // unsubscribed.
            showProgress(this, true)
        }, {
            snapshots
        }, {
            showProgress(this, false)
        }).subscribe(
            { snapshotList: List<SnapshotModel> ->
                recyclerView.adapter = SnapshotAdapter(this, snapshotList, ::showSnapshotDialog)
            },
            Throwable::printStackTrace,
            {}
        )
    }

    /**
     * Emits only plain files whose name before the extension contains "@", sorted by last-modified
     * time descending. For example, a file stamped 200 is emitted before one stamped 100. It then
     * completes.
     */
    private fun scanSnapshots(): Observable<SnapshotModel> {
        return Observable.create<SnapshotModel> { subscriber ->
            snapshotDir.listFiles().orEmpty()
                .filter { !it.isDirectory }
                .filter { it.nameWithoutExtension.contains("@") }
                .map { SnapshotModel(it) }
                .sortedWith(compareByDescending { it.file.lastModified() })
                .forEach { subscriber.onNext(it) }
            subscriber.onCompleted()
        }
    }

    private fun showSnapshotDialog(snapshot: SnapshotModel) {
        val name = getSnapshotTitle(snapshot.file)
        // Two lines, each led by a space: the display title, then the file's modification time.
        val title: String = " " + name + "\n " + formatDate(snapshot.file.lastModified())
        // The file is read on an IO thread, and the dialog is built on the main thread with the
        // full text already loaded, so restore and preview need no further reads.
        Observable.just(snapshot.file)
            .subscribeOn(Schedulers.io())
            .map { file: File -> file.readText(Charsets.UTF_8) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { snapshotData: String ->
                AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setMessage(title)
                    .setPositiveButton(R.string.label_backup_detail_restore) { _, _ ->
                        restoreSnapshot(snapshotData)
                    }
                    .setNegativeButton(R.string.label_backup_detail_preview) { _, _ ->
                        previewSnapshot(name, snapshotData)
                    }
                    .setNeutralButton(R.string.label_backup_detail_delete) { _, _ ->
                        snapshot.file.delete()
                        // Rebuilds the activity so that onResume rescans the folder without the
                        // deleted file.
                        recreate()
                    }
                    .show()
            }
    }

    private fun restoreSnapshot(snapshotData: String) {
        val intent = Intent()
        // The whole file text travels in the result intent rather than the file path.
        intent.putExtra("snapshotData", snapshotData)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun previewSnapshot(name: String, snapshotData: String) {
        AlertDialog.Builder(this)
            .setTitle(name)
            .setMessage(snapshotData)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    private fun showProgress(activity: Activity, show: Boolean) {
        if (show) {
            progressDialog = ProgressDialog(activity).apply {
                setMessage(activity.getString(R.string.spinner_message))
                setProgressStyle(ProgressDialog.STYLE_SPINNER)
                // Not cancelable, so the user cannot dismiss it before loading ends.
                setCancelable(false)
                show()
            }
        } else {
            progressDialog?.dismiss()
            // Cleared so that a later hide call does nothing.
            progressDialog = null
        }
    }

    private fun getSnapshotTitle(file: File): String {
        val nameParts = file.name.split("@")
        return if (nameParts[1].isBlank()) {
            getString(R.string.label_untitled) + "@" + nameParts[0]
        } else {
            nameParts[1]
        }
    }

    fun formatDate(lastModified: Long): String {
        // Locale.US fixes the digits and separators. The time uses the device's default time zone.
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        return sdf.format(Date(lastModified))
    }

    private inner class SnapshotAdapter(
            private val context: Context,
            private val data: List<SnapshotModel>,
            private val listener: (SnapshotModel) -> Unit
    ) : RecyclerView.Adapter<SnapshotAdapter.SnapshotViewHolder>() {
        private val mInflater: LayoutInflater by lazy { LayoutInflater.from(context) }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): SnapshotViewHolder {
            val view = mInflater.inflate(R.layout.backup_filelist_row, viewGroup, false)
            return SnapshotViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: SnapshotViewHolder, position: Int) {
            // Guards against a position outside the list.
            if (data.size > position) {
                val snapshot = data[position]
                viewHolder.filename.text = getSnapshotTitle(snapshot.file)
                // The path field is always cleared; only the name and date are shown.
                viewHolder.path.text = ""
                viewHolder.last.text = context.getString(R.string.label_backup_lastupdate, formatDate(snapshot.file.lastModified()))
                // Captures the bind-time position. This adapter's list never changes, so
                // data[position] stays valid.
                viewHolder.itemView.setOnClickListener { listener(data[position]) }
            }
        }

        /**
         * Each view is looked up once per holder, on first access, and reused across rebinds.
         */
        inner class SnapshotViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val filename: TextView by lazy { itemView.findViewById<TextView>(R.id.filename) }
            val path: TextView by lazy { itemView.findViewById<TextView>(R.id.path) }
            val last: TextView by lazy { itemView.findViewById<TextView>(R.id.last) }
        }
    }
}
