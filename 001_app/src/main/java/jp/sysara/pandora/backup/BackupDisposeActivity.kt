/*
 * Screen that shows how much backup storage is in use and offers three bulk deletions plus a link
 * to the backup file list. Each delete button opens a confirmation dialog. Confirming runs the
 * matching BackupModel call on the IO scheduler, and on completion shows a toast on the main
 * thread and recomputes the size. The size is also refreshed in every onResume, so coming back
 * from the file list screen updates it. backupModel.prepare() runs at the end of onCreate, after
 * all listeners are set.
 */
package jp.sysara.pandora.backup

import android.annotation.TargetApi
import android.app.AlertDialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import jp.sysara.pandora.jota.plus.theme.ThemeProvider
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaActivity
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Screen for deleting backup files
 */
@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
class BackupDisposeActivity : JotaActivity() {

    /**
     * Resolved lazily, but it is first touched by setTheme before super.onCreate, so it must not
     * depend on state that onCreate sets up.
     */
    private val themeProvider by lazy {
        ThemeProvider.getInstance(this)
    }

    private val activity by lazy { this }

    private val backupModel by lazy {
        BackupModel(this)
    }

    /**
     * These lazy lookups are first used after setContentView, because calling findViewById earlier
     * would find no view.
     */
    private val size by lazy {findViewById(R.id.backup_size) as TextView}

    private val deleteMonth by lazy {findViewById(R.id.backup_delete_month) as Button}
    private val deleteExceptNew by lazy {findViewById(R.id.backup_delete_except_new) as Button}
    private val deleteAll by lazy {findViewById(R.id.backup_delete_all) as Button}
    private val filelist by lazy {findViewById(R.id.backup_filelist) as Button}

    public override fun onCreate(savedInstanceState: Bundle?) {
        setTheme( themeProvider.theme.styleResId);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_dispose)
        supportActionBar?.setHomeButtonEnabled(true)

        setLogo(themeProvider.logo)


        setTitle(R.string.label_backup_dispose)


        // Local helper. The label text is placed before the shared confirmation sentence. The
        // action runs off the main thread, and its errors are only printed. The toast and the size
        // refresh happen only on successful completion.
        fun showConfirmDialog(label: Int, action: () -> Unit): AlertDialog {
            return AlertDialog.Builder(this@BackupDisposeActivity)
                    .setTitle(R.string.confirmation)
                    .setMessage(getString(label) + getString(R.string.label_delete_confirm))
                    .setPositiveButton(R.string.label_backup_detail_delete, { _, _ ->
                        Observable.fromCallable({
                            action()
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({  }, Throwable::printStackTrace, {
                            Toast.makeText(this@BackupDisposeActivity, R.string.toast_delete_completed, Toast.LENGTH_LONG).show()
                            updateSize()
                        })
                    })
                    .setNeutralButton(R.string.label_cancel, null)
                    .show()
        }


        deleteMonth.setOnClickListener {
            showConfirmDialog(R.string.label_delete_one_month, { backupModel.deleteOneMonth() })
        }

        deleteExceptNew.setOnClickListener {
            showConfirmDialog(R.string.label_delete_except_new, { backupModel.deleteExceptNew() })
        }

        deleteAll.setOnClickListener {
            showConfirmDialog(R.string.label_delete_all, { backupModel.deleteAll() })
        }

        filelist.setOnClickListener {
            val intent = Intent(this, BackupFileListActivity::class.java);
            startActivity(intent)
        }


        // Called after the listeners are wired. The size itself is first computed in onResume,
        // which follows onCreate.
        backupModel.prepare()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()

        updateSize()

    }

    private fun updateSize() {
        // Runs the size calculation on the IO scheduler so it does not block the UI thread.
        Observable.fromCallable({ backupModel.calculateSize() })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ size.text = getString(R.string.label_current_size) + " " + (it / 1024 / 1024) + "MB/100MB" }, Throwable::printStackTrace, {  })
    }
}
