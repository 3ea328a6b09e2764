/*
 * Lists saved backups and lets the user open, delete, restore or preview them in two modes. The
 * mode depends on the launching intent: without a BackupInfo extra the activity lists every backup
 * from BackupModel, and tapping a row starts this same activity for a result with that BackupInfo
 * attached. The detail screen shows a header row and one row per saved version, with dialogs that
 * call BackupModel. Loading happens in onResume on the IO scheduler and is delivered on the main
 * thread behind a spinner. The needsReload flag, together with RESULT_OK from the detail screen,
 * decides when the list is fetched again.
 */
package jp.sysara.pandora.backup

import android.annotation.TargetApi
import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jota.plus.theme.ThemeProvider
import jp.sysara.pandora.jotaplus.JotaActivity
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers

/**
 * Serves both the list screen and the detail screen; which one is shown depends only on whether
 * the intent carries a BackupInfo under detailExtraKey.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class BackupFileListActivity : JotaActivity() {
    /**
     * Lazy so that it is first read in onCreate, where setTheme must run before super.onCreate for
     * the style to apply to the views.
     */
    private val themeProvider by lazy { ThemeProvider.getInstance(this) }
    /**
     * Intent extra holding a BackupInfo; its presence switches onResume into detail mode.
     */
    private val detailExtraKey = "EXTRA_DETAIL"
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.recyclerView) }
    /**
     * Lets listener objects and lambdas reach the Activity where `this` would refer to the
     * listener itself.
     */
    private val activity = this
    /**
     * Implicit intent action used to open a backup's original file path in whatever activity
     * handles it.
     */
    private val openFileAction = "jp.sysara.pandora.jota.OPEN_FILE"
    private val extraFilePathKey = "jp.sysara.pandora.jota.EXTRA_FILEPATH"
    /**
     * The spinner currently on screen, or null when hidden; only one dialog is tracked at a time.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Passed when starting the detail screen, but onActivityResult reacts only to the result code,
     * not to this value.
     */
    private val requestCode = 0x4567890

    /**
     * Starts true so the first onResume loads; cleared at the end of every onResume and raised
     * again by a successful child result or a failed list load.
     */
    private var needsReload = true

    private val backupModel by lazy { BackupModel(this) }

    /**
     * A detail screen returns RESULT_OK after any deletion; onActivityResult runs before onResume,
     * so the list is refetched on return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) needsReload = true
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(themeProvider.theme.styleResId)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.backup_filelist)


        supportActionBar?.setHomeButtonEnabled(true)
        setLogo(themeProvider.logo)

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Defaults to cancelled so a parent list only reloads if a deletion later overrides this
        // with RESULT_OK.
        setResult(RESULT_CANCELED)
        // Set again so a recreated activity reloads in its next onResume.
        needsReload = true

        // Prepared once per creation, before onResume asks the model for data.
        backupModel.prepare()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.backupmenu, menu)
        return true
    }

    /**
     * The tool button opens BackupDisposeActivity, and the home button just finishes, returning
     * whatever result has been set.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_toolbtn -> {
                startActivity(
                    Intent(
                        activity,
                        BackupDisposeActivity::class.java
                    )
                )
                return true
            }

            android.R.id.home -> {
                finish()
                return true
            }

            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Forces the tool button onto the action bar and swaps in the theme's icon each time the menu
     * is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val item1 = menu.findItem(R.id.menu_toolbtn)
        item1.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val provider = ThemeProvider.getInstance(this)
        item1.setIcon(provider.toolButtonIcon)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()

        if (needsReload) {
            // Null means list mode; otherwise the BackupInfo passed by the parent list selects
            // detail mode.
            val info = intent.getParcelableExtra<BackupInfo>(detailExtraKey)
            if (info == null) {
                setTitle(R.string.label_backup_restore)
                // List mode: fetch on IO, deliver on the main thread, and replace the adapter with
                // the fresh list on each successful load.
                backupModel
                    .listBackups()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .withProgress(this)
                    .subscribe({
                        // Each tap launches a new instance of this activity for the chosen backup,
                        // expecting a result so deletions there trigger a reload here.
                        recyclerView.adapter = BackupListAdapter(this, it) {
                            val intent = Intent(activity, BackupFileListActivity::class.java)
                            intent.putExtra(detailExtraKey, it)
                            startActivityForResult(intent, requestCode)
                        }
                    }, { it.printStackTrace(); needsReload = true }, {})
            } else {
                title = info.filename
                info.details.toMutableList()

                // Detail mode builds its adapter from the BackupInfo carried in the intent; it is
                // not refetched from the model.
                recyclerView.adapter = DetailAdapter(this, info, object : DetailAdapter.TopListener {
                    override fun onDelete(info: BackupInfo) {
                        // Deleting the whole backup confirms first, then reports RESULT_OK and
                        // closes so the parent list reloads without it.
                        AlertDialog.Builder(activity)
                            .setTitle(info.filename)
                            .setMessage(getString(R.string.message_delete_backup_all, info.filename))
                            .setPositiveButton(R.string.btn_delete_file) { dialog, _ ->
                                backupModel.deleteBackup(info)
                                setResult(RESULT_OK)
                                finish()
                            }
                            .setNeutralButton(R.string.label_cancel, null)
                            .show()
                    }

                    // Sends the original path with the open-file action; no result is awaited.
                    override fun onOpen(info:BackupInfo) {
                        val intent = Intent(openFileAction)
                        intent.putExtra(extraFilePathKey, info.originalpath)
                        startActivity(intent)

                    }
                }, object : DetailAdapter.DetailListener {
                    // Deleting one version updates the list in place, without refetching.
                    override fun onDelete(info: BackupInfo, detail: BackupDetailInfo) {
                        AlertDialog.Builder(activity)
                            .setTitle(info.filename)
                            .setMessage(getString(R.string.message_delete_backup, detail.formatDate()))
                            .setPositiveButton(R.string.btn_delete_file) { dialog, _ ->
                                val index = info.details.indexOf(detail)
                                backupModel.deleteDetail(detail)
                                info.details.removeAt(index)
                                // Row 0 is the header, so detail rows are shifted by one
                                recyclerView.adapter?.notifyItemRemoved(index + 1)
                                // Marks the parent list stale; once no version is left only the
                                // header would remain, so the screen closes.
                                setResult(RESULT_OK)
                                if (info.details.isEmpty()) finish()
                            }
                            .setNeutralButton(R.string.label_cancel, null)
                            .show()
                    }

                    // Shows a dialog whose two buttons restore the same version either over the
                    // original file or into internal memory.
                    override fun onRestore(info: BackupInfo, detail: BackupDetailInfo) {
                        val view = LayoutInflater.from(activity)
                            .inflate(R.layout.backup_dialog_restore, null)
                        val dialog = AlertDialog.Builder(activity)
                            .setTitle(info.filename)
                            .setView(view)
                            .setNeutralButton(R.string.label_cancel, null)
                            .create()

                        // toInternal picks both the restore target and the success message; the
                        // value emitted by restore is formatted into that message.
                        val onRestore: (Boolean) -> Subscription = { toInternal ->
                            backupModel.restore(info, detail, toInternal)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .withProgress(activity)
                                .subscribe({
                                    val resId = if (toInternal) {
                                        R.string.toast_backup_restore_internal_memory
                                    } else {
                                        R.string.toast_backup_restore_original_file
                                    }
                                    val str = getString(resId, it)
                                    Toast.makeText(activity, str, Toast.LENGTH_LONG).show()
                                }, {
                                    Toast.makeText(
                                        activity,
                                        R.string.toast_backup_restore_failed,
                                        Toast.LENGTH_LONG
                                    ).show()
                                }, {})
                        }

                        // Each button starts the restore and then dismisses the dialog; the
                        // restore keeps running behind its own spinner.
                        view.findViewById<Button>(R.id.to_original).setOnClickListener {
                            onRestore(false)
                            dialog.dismiss()
                        }
                        view.findViewById<Button>(R.id.to_internal).setOnClickListener {
                            onRestore(true)
                            dialog.dismiss()
                        }
                        dialog.show()
                    }

                    // Preview shows the spinner by hand instead of withProgress, so both the
                    // success and error paths below must hide it.
                    override fun onPreview(info: BackupInfo, detail: BackupDetailInfo) {
                        setProgressVisible(activity, true)
                        backupModel.readContent(detail.jbkpath)
                            .subscribeOn(Schedulers.io())
                            .map {
                                AlertDialog.Builder(activity)
                                .setTitle(info.filename).setMessage(it)
                                .setPositiveButton(R.string.label_ok, null)
                            }
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : Action1<AlertDialog.Builder> {
                                override fun call(builder: AlertDialog.Builder) {
                                    setProgressVisible(activity, false)
                                    val dialog = builder.create()
                                    // Here `this` is the Action1 object, not the activity.
                                    dialog.setOnShowListener(PreviewShowListener(this))
                                    dialog.show()
                                }
                            },{
                                setProgressVisible(activity, false)
                                Toast.makeText(activity, R.string.toast_open_failed, Toast.LENGTH_LONG).show()
                            },{})
                    }
                })
            }
        }
        // Cleared whatever the mode, so returning from other screens does not reload unless
        // something raised the flag again.
        needsReload = false
    }

    /**
     * Showing always builds a new dialog and stores it; hiding dismisses the stored one and clears
     * it, and does nothing when none is stored.
     */
    private fun setProgressVisible(context: Activity, visible: Boolean) {
        if (visible) {
            progressDialog = ProgressDialog(context).also {
                it.setMessage(context.getString(R.string.spinner_message))
                it.setProgressStyle(ProgressDialog.STYLE_SPINNER)
                // Not cancelable, so the spinner stays until it is hidden again.
                it.setCancelable(false)
                it.show()
            }
        } else {
            progressDialog?.let {
                it.dismiss()
                progressDialog = null
            }
        }
    }

    // Shows the spinner while the source is subscribed and hides it when the subscription ends
    private fun <T> Observable<T>.withProgress(activity: Activity): Observable<T> {
        // The resource factory runs when subscribed, here on the calling main thread because
        // subscribeOn sits upstream. The source itself is returned unchanged, and the dispose
        // action hides the spinner on completion, error or unsubscribe.
        return Observable.using(
            { setProgressVisible(activity,true) },
            { this },
            { setProgressVisible(activity,false) })
    }

    /**
     * Adapter for list mode; one row per BackupInfo, and a row tap passes that item to the
     * listener.
     */
    class BackupListAdapter(
        private val context: Context,
        private val data: List<BackupInfo>,
        private val listener: (BackupInfo) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

        override fun getItemCount(): Int {
            return data.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val v = inflater.inflate(R.layout.backup_filelist_row, parent, false)
            return FileViewHolder(v)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val fileViewHolder = holder as FileViewHolder
            // Guards against a position past the data, leaving such a row unbound.
            if (data.size > position) {
                val item = data[position]
                fileViewHolder.filename.text = item.filename
                fileViewHolder.path.text = item.originalpath
                // The newest detail is looked up once and cached on the item
                val latest = item.primaryDetail
                    ?: item.details.maxWithOrNull(BackupDetailComparator.INSTANCE).also { item.primaryDetail = it }
                fileViewHolder.last.text = context.getString(
                    R.string.label_backup_lastupdate,
                    latest?.formatDate() ?: ""
                )
                fileViewHolder.itemView.setOnClickListener {
                    // Looks up the item by the position captured at bind time, not by the holder's
                    // current position.
                    listener(data[position])
                }
            }
        }

        inner class FileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val filename: TextView by lazy { itemView.findViewById<TextView>(R.id.filename) }
            val path: TextView by lazy { itemView.findViewById<TextView>(R.id.path) }
            val last: TextView by lazy { itemView.findViewById<TextView>(R.id.last) }
        }
    }

    /**
     * Adapter for detail mode. Row 0 is the header for the whole backup, and rows 1 to n are its n
     * details, so the count is details.size + 1. The two listener interfaces route header actions
     * and per-version actions back to the activity.
     */
    class DetailAdapter(
        private val context: Context,
        private val info: BackupInfo,
        private val topListener: TopListener,
        private val detailListener: DetailListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        interface TopListener {
            fun onDelete(info: BackupInfo)
            fun onOpen(info: BackupInfo)
        }

        interface DetailListener {
            fun onDelete(info: BackupInfo, detail: BackupDetailInfo)
            fun onPreview(info: BackupInfo, detail: BackupDetailInfo)
            fun onRestore(info: BackupInfo, detail: BackupDetailInfo)
        }

        private val inflater: LayoutInflater by lazy { LayoutInflater.from(context) }

        /**
         * View-type ids compared in onCreateViewHolder; header rows use 0 and detail rows 1.
         */
        var topType = 0
        val detailType = 1
        // Row 0 is the header for the whole backup, the rest are its details
        override fun getItemViewType(position: Int): Int = if (position == 0) topType else detailType

        override fun getItemCount(): Int {
            return info.details.size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if( viewType == topType) {
                TopViewHolder(inflater.inflate(R.layout.backup_detail_top, parent, false))
            } else {
                DetailViewHolder(inflater.inflate(R.layout.backup_detail_row, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Valid positions run from 0 to details.size; anything beyond is left unbound.
            if (info.details.size < position) return

            if (holder is TopViewHolder) {
                info.let { info->
                    holder.btnOpen.setOnClickListener{
                        topListener.onOpen(info)
                    }
                    holder.btnDelete.setOnClickListener{
                        topListener.onDelete(info)
                    }
                    holder.filename.text = info.filename
                    holder.path.text = info.originalpath
                }
            }
            if (holder is DetailViewHolder) {
                info.let { info ->
                    val detanInfo = info.details[position - 1]
                    holder.btnRestore.setOnClickListener {
                        detailListener.onRestore(info, detanInfo)
                    }
                    holder.btnPreview.setOnClickListener {
                        detailListener.onPreview(info, detanInfo)
                    }
                    holder.btnDelete.setOnClickListener {
                        detailListener.onDelete(info, detanInfo)
                    }
                    holder.last.text = context.getString(
                        R.string.label_backup_lastupdate,
                        detanInfo.formatDate()
                    )
                }
            }
        }

        /**
         * Views are looked up lazily on first access and then reused for every later bind of this
         * holder.
         */
        inner class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val btnRestore: Button by lazy { itemView.findViewById<Button>(R.id.backup_restore) }
            val btnPreview: Button by lazy { itemView.findViewById<Button>(R.id.backup_preview) }
            val btnDelete: Button by lazy { itemView.findViewById<Button>(R.id.backup_delete) }
            val last: TextView by lazy { itemView.findViewById<TextView>(R.id.last) }
        }
        /**
         * Holder for the header row, whose open and delete buttons act on the whole backup.
         */
        inner class TopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val btnOpen: Button by lazy { itemView.findViewById<Button>(R.id.backup_open) }
            val btnDelete: Button by lazy { itemView.findViewById<Button>(R.id.backup_delete) }
            val filename: TextView by lazy { itemView.findViewById<TextView>(R.id.filename) }
            val path: TextView by lazy { itemView.findViewById<TextView>(R.id.path) }
        }
    }
}
