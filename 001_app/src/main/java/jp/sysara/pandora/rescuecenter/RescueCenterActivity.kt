package jp.sysara.pandora.rescuecenter

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.datastore.ActionLambda
import app.rescue.BackupListAdapter
import app.rescue.CleanupAndRefreshLambda
import app.rescue.ListLauncher
import app.rescue.RescueParamLambda
import app.rescue.RestoreClickListener
import java.io.File
import java.nio.charset.Charset
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.JotaActivity
import kotlinx.coroutines.launch
import org.mozilla.universalchardet.UniversalDetector

/**
 * The Rescue Center: lists the copies kept of saved files (extra mode = PARAM_SAVED_FILE,
 * filesDir/filesnapshot) or the snapshots of the text being edited (PARAM_EDITING_TEXT,
 * filesDir/snapshot). A row shows the copy; from there it is restored into the editor or
 * deleted. The menu deletes all copies or those older than 30 days.
 */
class RescueCenterActivity : JotaActivity() {
    /** This screen, as the dialogs of its parts take it. */
    val hostActivity: Lazy<Any?> = lazy { this }

    /** The raw "mode" extra. */
    val mode: Lazy<String?> = lazy { RescueParamLambda(this, 1)() as String? }

    /** The folder of the copies this mode lists. */
    val snapshotDir: Lazy<File> = lazy { RescueParamLambda(this, 2)() as File }

    /** The list's rows; a tapped row opens its detail (ActionLambda kind 3). */
    val adapter: BackupListAdapter by lazy { BackupListAdapter(this, this, ActionLambda(this, 3)) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.backup_filelist)
        setTitle(RescueParamLambda(this, 3)() as Int)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume also picks up changes made while another screen was in front.
        reloadList()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(Menu.NONE, R.id.backup_delete_month, Menu.NONE, R.string.label_delete_one_month)
        menu.add(Menu.NONE, R.id.backup_delete_all, Menu.NONE, R.string.label_delete_all)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            // Both ask first; RestoreClickListener 0 deletes all, 1 those older than 30 days.
            R.id.backup_delete_all, R.id.backup_delete_month -> AlertDialog.Builder(this)
                .setTitle(item.title)
                .setMessage(R.string.label_delete_confirm)
                .setPositiveButton(R.string.label_ok, RestoreClickListener(this, if (item.itemId == R.id.backup_delete_all) 0 else 1))
                .setNegativeButton(R.string.label_cancel, null)
                .show()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    /** Reads the folder again and shows it (on the caller's dispatcher; the reading runs on IO). */
    suspend fun refreshList() {
        ListLauncher(this).start()
    }

    /** Reloads the list from outside a coroutine (after a delete, on resume). */
    fun reloadList() {
        lifecycleScope.launch { refreshList() }
    }

    /** Deletes the copies last changed more than [days] days ago (0 = all), then reloads the list. */
    fun cleanUpBackups(days: Long) {
        // Days become milliseconds. 30 days puts the threshold 2,592,000,000 ms before now, and 0
        // makes it now itself, so every existing copy counts as older.
        val threshold = System.currentTimeMillis() - days * 86_400_000L
        // Deletion and reload run in one coroutine in lifecycleScope, which is cancelled if the
        // screen is destroyed.
        lifecycleScope.launch { CleanupAndRefreshLambda(this@RescueCenterActivity, threshold).cleanupAndRefresh() }
    }

    /** A copy is named "<hash>@<name>"; the list shows the name (an untitled text has none). */
    fun displayName(file: File): String = file.name.substringAfter('@').ifEmpty { getString(R.string.label_untitled) }

    /** The charset of a saved file, as the detector reads it; UTF-8 when it can't tell. */
    fun detectCharset(file: File): Charset {
        // Detection works on the file's raw bytes, before any decoding.
        val detector = UniversalDetector(null)
        val buf = ByteArray(4096)
        file.inputStream().use { input ->
            var n = input.read(buf)
            // Stops at end of file or as soon as the detector is sure. A 10,000-byte file is fed
            // as chunks of 4096, 4096 and 1808 bytes at most.
            while (n > 0 && !detector.isDone) {
                detector.handleData(buf, 0, n)
                n = input.read(buf)
            }
        }
        // dataEnd lets the detector settle on a guess from what it has seen, even if it never
        // became sure.
        detector.dataEnd()
        // An empty file, or a detector that cannot decide, gives null, which falls back to UTF-8.
        return detector.detectedCharset?.let { Charset.forName(it) } ?: Charsets.UTF_8
    }
}
