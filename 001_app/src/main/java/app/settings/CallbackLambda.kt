/*
 * Implements a single function-typed callback whose integer kind picks one of two handlers and
 * fixes how target and extra are cast. Kinds 1 to 3 reach onItemAction, which inserts an item
 * title into an EditText or copies, reorders or edits phrases in a PhraseListView's store. Kinds 4
 * and 5 reach onUriPicked, which updates a font preference or saves a storage location and starts
 * a setup job. The constructor arguments must match the kind, or the casts throw.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.preference.ListPreference
import app.backup.FontPreferenceUpdater
import app.backup.LicenseManager
import app.backup.StorageSetupJob
import app.editor.ReplaceAllCallback
import app.editor.Phrase
import app.editor.ResultCallback
import app.editor.PhraseMenuHandler
import app.filepicker.contract.PhraseContractParams
import androidx.lifecycle.lifecycleScope
import config.AppFlags
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.PhraseListView
import jp.sysara.pandora.settings.FontPreferenceFragment
import jp.sysara.pandora.text.CoroutineUtils
import jp.sysara.pandora.text.EditText

/**
 * Callback shared by several call sites; [kind] selects what is done with the value passed in.
 */
class CallbackLambda(
    val kind: Int,
    val target: Any?,
    val extra: Any?,
) : (Any?) -> Unit {

    /**
     * The meaning of index depends on kind. Kind 1 inserts the title at that position, kind 2 acts
     * only on indexes 1 and 6, and the remaining kinds handle indexes 1 to 4.
     */
    fun onItemAction(index: Int) {
        when (kind) {
            1 -> {
                val text = target as EditText
                val selectionStart = text.selectionStart
                val selectionEnd = text.selectionEnd
                // Replaces the current selection with the chosen item's title. With no selection,
                // start equals end, so the title is inserted at the cursor.
                text.text.replace(selectionStart, selectionEnd, (extra as AddPhraseActivity).insertItems[index].title)
            }
            2 -> if (index != 1) {
                if (index == 6) {
                    val view = extra as PhraseListView
                    if (view.phraseList.items.size >= 2) {
                        val base = PhraseListView.licenseOffset
                        val paidPrefs = JotaTextEditor.sPrefObufuscator!!
                        val paidValue = paidPrefs.getLong("p", Long.MAX_VALUE)
                        val trialPrefs = JotaTextEditor.sPrefObufuscator!!
                        val trialStart = trialPrefs.getLong("r", 0L)
                        val now = System.currentTimeMillis()
                        // Past two phrases, either a stored "p" value or an "r" time less than 30 minutes old is required
                        if ((if (paidValue == Long.MAX_VALUE && (trialStart >= now || now >= trialStart + 1800000L)) base else 4 + base) != base + 4) {
                            view.showLicenseRequired()
                            return
                        }
                    }
                    val phrase = view.clipboardItems[(target as PhraseMenuHandler).selectedIndex]
                    val list = view.phraseStore
                    val items = list.phrases
                    // The store holds at most 99 phrases. At that size the copy is dropped without
                    // notice, but the view still refreshes.
                    if (items.size < 99) {
                        items.add(Phrase(list, phrase, false))
                        list.save()
                    }
                    view.refresh()
                }
            } else {
                val row = target as PhraseMenuHandler
                // Index 1 hands the action back to the row handler with its own selected index, as
                // index 1 does for the other kinds.
                row.onItemAction(row.selectedIndex)
            }
            else -> when (index) {
                1 -> {
                    val row = target as PhraseMenuHandler
                    row.onItemAction(row.selectedIndex)
                }
                2 -> {
                    val listener = (extra as PhraseListView).mPhraseListListener
                    val position = (target as PhraseMenuHandler).selectedIndex
                    val editorListener = listener as ReplaceAllCallback
                    // Opens the phrase editor for this row, and the result is passed back to the
                    // panel through ResultCallback.
                    val params = PhraseContractParams(false, position)
                    val panel = editorListener.owner
                    CoroutineUtils.launchForResult(panel.activity.phraseLauncher, params, ResultCallback(panel, 1))
                }
                3 -> {
                    // Move the phrase one place up
                    val view = extra as PhraseListView
                    val list = view.phraseStore
                    val position = (target as PhraseMenuHandler).selectedIndex
                    // Position 0 is already first and cannot move up. For example, position 2 is
                    // removed and reinserted at 1, which swaps it with the item above.
                    if (position > 0) {
                        val items = list.phrases
                        if (position < items.size) {
                            val item = items[position]
                            items.remove(item)
                            items.add(position - 1, item)
                            list.save()
                        }
                    }
                    view.refresh()
                }
                4 -> {
                    // Move the phrase one place down
                    val view = extra as PhraseListView
                    val list = view.phraseStore
                    val position = (target as PhraseMenuHandler).selectedIndex
                    if (position >= 0) {
                        val items = list.phrases
                        // The last item cannot move down. With 5 items, position 4 fails the check
                        // 4 < 4, so nothing changes.
                        if (position < items.size - 1) {
                            val item = items[position]
                            items.remove(item)
                            items.add(position + 1, item)
                            list.save()
                        }
                    }
                    view.refresh()
                }
            }
        }
    }

    /**
     * A null Uri is ignored for both kinds. Kind 4 applies the Uri to the font preference, and any
     * other kind stores it as the storage location.
     */
    fun onUriPicked(uri: Uri?) {
        when (kind) {
            4 -> if (uri != null) {
                val fragment = target as FontPreferenceFragment
                val preference = extra as ListPreference
                // The update runs in the fragment's lifecycleScope, so it is cancelled when that
                // fragment is destroyed.
                CoroutineUtils.launch(fragment.lifecycleScope, null, { FontPreferenceUpdater(preference, fragment, uri).update() }, 3)
            }
            else -> if (uri != null) {
                val settings = target as LicenseManager
                val onSaved = extra as Function0<*>
                // A persistable read and write grant is taken so the stored Uri stays usable after
                // the app restarts.
                settings.context.contentResolver.takePersistableUriPermission(
                    uri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                )
                val context = settings.context
                // clear() removes every other key in the storage preferences before storage_uri is
                // written.
                context.getSharedPreferences("storage", Context.MODE_PRIVATE).edit().clear()
                    .putString("storage_uri", uri.toString()).apply()
                onSaved.invoke()
                // The setup job runs in the app-wide scope after onSaved has run, so it does not
                // depend on any screen's lifecycle.
                CoroutineUtils.launch(AppFlags.appScope, null, { StorageSetupJob(settings).run() }, 3)
            }
        }
    }

    /**
     * Kinds 1 to 3 take a number index, kinds 4 and 5 take a nullable Uri; other kinds do
     * nothing. A value of any other type throws ClassCastException.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            1 -> onItemAction((value as Number).toInt())
            2 -> onItemAction((value as Number).toInt())
            3 -> onItemAction((value as Number).toInt())
            4 -> onUriPicked(value as Uri?)
            5 -> onUriPicked(value as Uri?)
            else -> {}
        }
    }
}
