/*
 * Routes the untyped result of an activity-result launcher to the editor fragment. invoke(Any?)
 * casts the result by kind and either handles it inline or forwards it to invoke(String?) or
 * onUriSelected, which switch on kind again. Kinds 0 and 8 replace the selected text, 1 reloads
 * the phrase list, 2 opens a picked document, 3 opens a path with a charset, 4 stores a granted
 * folder, 5 saves to a picked URI, 6 saves under a chosen name and 7 starts an intent. Apart from
 * the fragment and kind given at construction, no state is kept between calls.
 */
package app.editor

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import app.filepicker.contract.SaveFileContractResult
import androidx.appcompat.app.AlertDialog
import jp.sysara.pandora.jota.plus.R

import kotlin.Pair

/**
 * Dispatcher for launcher results. kind decides how the untyped result is cast, so each launcher
 * must be paired with the kind matching its result type. Unknown kinds fall through to the String
 * overload.
 */
class ResultCallback(private val activity: EditorFragment, private val kind: Int) : (Any?) -> Unit {
        /**
         * Each branch returns after its work, so the String call after the when runs only for
         * kinds outside 0 to 8. A result of the wrong type for the kind fails its cast with
         * ClassCastException.
         */
        override fun invoke(p1: Any?) {
            val i = activity
            when (kind) {
                // Kinds 0 and 8 take replacement text and insert it over the current selection.
                0 -> { invoke(p1 as String?); return }
                // The cast passes only for a non-null Boolean. Its value is not used, and the
                // phrase list is reloaded either way.
                1 -> { p1 as Boolean; i.phraseListView.refreshList(); return }
                // Kinds 2, 4 and 5 all go to onUriSelected, which switches on kind again to choose
                // between opening, the folder grant and saving.
                2 -> { onUriSelected(p1 as Uri?); return }
                // The result is a pair of path and charset. A null result opens nothing.
                3 -> { (p1 as Pair<*, *>?)?.let { (path, charset) ->
                                i.openFile(-1, path as String, charset as String)
                            } ; return }
                4 -> { onUriSelected(p1 as Uri?); return }
                5 -> { onUriSelected(p1 as Uri?); return }
                // An empty charset or a linebreak of -1 in the result means keeping the editor's
                // current value.
                6 -> { (p1 as SaveFileContractResult?)?.let { r ->
                                i.editor.filename = r.path
                                var enc = r.charset
                                if (enc.isNullOrEmpty()) {
                                    enc = i.editor.charset
                                }
                                var lb = r.linebreak
                                if (lb == -1) {
                                    lb = i.editor.linebreak
                                }
                                // Example: a result with charset "" and linebreak -1, on an editor
                                // using "UTF-8" and linebreak 1, calls saveFile(1, "UTF-8"). The
                                // !! fails only when both the result's and the editor's charset
                                // are null.
                                i.saveFile(lb, enc!!)
                            } ; return }
                // A null result starts nothing. Otherwise the intent is started from the
                // fragment's activity.
                7 -> { (p1 as Intent?)?.let {
                                try {
                                    // A failure to start the activity, such as no matching
                                    // handler, is swallowed silently.
                                    i.activity.startActivity(it)
                                } catch (_: Exception) {}
                            } ; return }
                8 -> { invoke(p1 as String?); return }
            }
            // Kinds outside 0 to 8 land here, and the result is treated as a path by the String
            // overload's else branch.
            invoke(p1 as String?)
        }

        /**
         * For kinds 0 and 8, a null text leaves the editor unchanged. For every other kind the
         * text is a path, and a null text fails the !!.
         */
        fun invoke(text: String?) {
            val i = activity
            when (kind) {
                0, 8 -> {
                    if (text != null) {
                        var selStart = i.editor.selectionStart
                        var selEnd = i.editor.selectionEnd
                        // The selection can be reversed after a backwards drag, and replace
                        // expects start <= end.
                        if (selEnd < selStart) {
                            // Example: start 12 and end 5 become replace(5, 12, text).
                            val tmp = selStart
                            selStart = selEnd
                            selEnd = tmp
                        }
                        i.editor.text.replace(selStart, selEnd, text)
                    }
                }

                else -> i.openFile(-1, text!!, i.settings.openCharset)
            }
        }

        fun onUriSelected(uri: Uri?) {
            val i = activity
            when (kind) {
                2 -> {
                    uri?.let {
                        val uriString = it.toString()
                        // Media documents provider URIs are refused with a dialog instead of being
                        // opened.
                        if (uriString.startsWith("content://com.android.providers.media.documents/")) {
                            AlertDialog.Builder(i.activity).apply {
                                setTitle(R.string.app_title)
                                setMessage(R.string.message_cant_use_document)
                                setPositiveButton(R.string.label_ok, null)
                                show()
                            }
                        } else {
                            // Mode 3 combines the read and write grant flags, the same pair that
                            // kind 4 names explicitly.
                            try {
                                // A failed persistable grant only shows a toast. Opening the file
                                // still goes ahead.
                                i.activity.contentResolver.takePersistableUriPermission(it, 3)
                            } catch (_: Exception) {
                                Toast.makeText(i.activity, R.string.error_saf_not_support_permission, Toast.LENGTH_LONG).show()
                            }
                            try {
                                i.activity.contentResolver.takePersistableUriPermission(it, 3)
                            } catch (_: Exception) {
                                Toast.makeText(i.activity, R.string.error_saf_not_support_permission, Toast.LENGTH_LONG).show()
                            }
                            i.openFile(-1, uriString, i.settings.openCharset)
                        }
                    }
                }
                4 -> {
                    if (uri != null) {
                        // Unlike the other branches, this grant is not wrapped in try, so a
                        // failure propagates out of the callback and no folder is stored.
                        i.activity.contentResolver.takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                                or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                        // clear() drops earlier keys, so only storage_uri remains in this
                        // preference file.
                        i.activity.getSharedPreferences("storage", Context.MODE_PRIVATE)
                            .edit().clear().putString("storage_uri", uri.toString()).apply()
                        // Runs only after the folder URI has been saved.
                        i.startFolderAccess()
                    } else {
                        // With no folder chosen, the denial dialog is shown instead.
                        i.showPermissionDeniedDialog(false)
                    }
                }
                else -> {
                    // Reached through invoke for kind 5. A null URI saves nothing and changes no
                    // editor field.
                    uri?.let {
                        val uriString = it.toString()
                        try {
                            i.activity.contentResolver.takePersistableUriPermission(it, 3)
                        } catch (_: Exception) {
                            Toast.makeText(i.activity, R.string.error_saf_not_support_permission, Toast.LENGTH_LONG).show()
                        }
                        val editor = i.editor
                        // The editor is pointed at the chosen URI before saving, so the save and
                        // later saves target it.
                        editor.filename = uriString
                        editor.displayName = i.fileUtil.getDisplayName(uriString)
                        val settings = i.settings
                        // Settings override charset and linebreak only when set. An empty charset
                        // or -1 keeps the editor's values.
                        if (settings.saveCharset.isNotEmpty()) {
                            i.editor.charset = settings.saveCharset
                        }
                        if (settings.saveLinebreak != -1) {
                            i.editor.linebreak = settings.saveLinebreak
                        }
                        // Example: saveCharset "" and saveLinebreak 2, on an editor with charset
                        // "UTF-8", call saveFile(2, "UTF-8"), and those values stay on the editor
                        // afterwards.
                        i.saveFile(i.editor.linebreak, i.editor.charset!!)
                    }
                }
            }
        }
}
