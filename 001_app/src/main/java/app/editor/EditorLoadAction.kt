/*
 * Handles the result of a file load for an EditorFragment, whose members the body reaches through
 * with(owner). A snackbar reports the message in every case. On success, the loaded text goes into
 * a prepared editor or into the tab already showing that file, with its name, charset, line break,
 * modification time and cursor restored; keyword highlighting, the floating button, autosave and
 * banner ads are then refreshed. Review prompting and ad loading both depend on two stamps read
 * from JotaTextEditor.sPrefObufuscator. On failure, an editor is reopened only when none exists
 * and no tab is open.
 */
package app.editor

import android.content.res.Configuration
import app.rescue.RescueFiles
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.text.TextBuffer
import jp.sysara.pandora.text.EditorSelection

class EditorLoadAction(private val owner: EditorFragment) : (TextBuffer?, String?, String?, String?, Int, Int, Long, String) -> Unit {
    override fun invoke(
        newText: TextBuffer?,
        fileName: String?,
        fileDisplayName: String?,
        fileCharset: String?,
        fileLineBreak: Int,
        fileSelection: Int,
        fileLastModified: Long,
        message: String
    ) {
        with(owner) {
            // Parameters are copied into locals because name, displayName and selection are
            // replaced below for content URIs and already open tabs.
            val text = newText
            var name = fileName
            var displayName = fileDisplayName
            var charset = fileCharset
            var lineBreak = fileLineBreak
            var selection = fileSelection
            var lastModified = fileLastModified

            val success = text != null
            showSnackbar(message, positive = success)

            if (text != null) {
                // ReviewPrefs.delayMs multiplied by 3,600,000; the stored usetime value must reach
                // it before a review is requested.
                val fullDays: Long = ReviewPrefs.delayMs * 60L * 60L * 1000L
                val activity = activityHelper.activity
                val prefs = activityHelper.prefs
                val randomKey = activityHelper.randomKey

                val usetime = prefs.getLong("usetime", 0)

                if (ReviewPrefs.isEnabled) {
                    val pStamp = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
                    val rStamp = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0L)
                    val now = System.currentTimeMillis()
                    // the key only moves off its base while "p" is stored or "r" is less than 30 minutes old
                    val key = if (pStamp == Long.MAX_VALUE && (rStamp >= now || now >= rStamp + 1800000L)) {
                        randomKey
                    } else {
                        3 + randomKey
                    }
                    // key equals randomKey plus 3 only in the shifted case, so the review is
                    // requested only then. The flow launches asynchronously when the request
                    // completes, and a failed request is dropped without feedback.
                    if (key == randomKey + 3 && usetime >= fullDays) {
                        val manager = ReviewManagerFactory.create(activity)
                        val request = manager.requestReviewFlow()
                        request.addOnCompleteListener { taskResult ->
                            if (taskResult.isSuccessful) {
                                val reviewInfo: ReviewInfo = taskResult.result
                                manager.launchReviewFlow(activity, reviewInfo)
                            }
                        }
                    }
                }

                try {
                    var isConfigChanging = false
                    // With checkHardKeyboard on, a hidden hardware keyboard marks the load as a
                    // configuration change. That picks prepareEditor(false) below, then calls
                    // setKeyboardVisible(false) and cancels loadJob.
                    if (bootSettings.checkHardKeyboard) {
                        val config = activity.resources.configuration
                        isConfigChanging = config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES
                    }

                    // name must be non-null whenever text is. A content URI is never bound to a
                    // tab: its name and display name are dropped, it always gets a prepared
                    // editor, and the editor's filename and display name are left unset.
                    val isContentUri = RescueFiles.isContentUri(activity, name!!)
                    if (isContentUri) {
                        name = null
                        displayName = null
                    }

                    val page = findTabByFilename(name)
                    if (isContentUri || page == null) {
                        if (isConfigChanging) {
                            prepareEditor(false)
                        } else {
                            prepareEditor(true)
                        }
                    } else {
                        // Reloading a file already open in a tab reuses that tab's editor and
                        // takes its current cursor as the selection to apply, instead of the one
                        // passed in.
                        editor = getEditorForTab(page)
                        selection = editor.selectionStart
                    }

                    if (!isContentUri) {
                        editor.setFilename(name)
                        editor.setDisplayName(displayName)
                    }
                    editor.setLastModified(lastModified)
                    editor.setLastAutosave(0L)

                    editor.setCharset(charset)
                    editor.setLinebreak(lineBreak)

                    searchResults = null
                    editor.setText(text)
                    // The changed flag is cleared after the text is set, so it describes the
                    // freshly loaded content; the tab titles follow it.
                    editor.setChanged(false)
                    refreshTabTitles()

                    // Default for a path with no history entry; its negative positions fail the
                    // check below, so nothing is restored. History values hold selection start and
                    // end as their first two comma-separated fields, and RecentFiles reads a third
                    // field from the same preferences as a timestamp.
                    val cursorPositions = "-1,-1"
                    if (!isContentUri) {
                        val sp = activity.getSharedPreferences("history", 0)
                        var st = sp.getString(name, cursorPositions)
                        // fall back to the saved position when no selection was given or it could not be applied
                        var restoreFromHistory = selection == -1
                        if (selection != -1) {
                            try {
                                editor.setSelection(selection)
                                editor.bringCursorIntoView(20)
                            } catch (e: Exception) {
                                restoreFromHistory = true
                            }
                        }
                        if (restoreFromHistory
                            && st != null
                        ) {
                            val array: Array<String> =
                                st.split(",")
                                    .toTypedArray()
                            // Stored positions are clamped to the buffer length: "500,520" in a
                            // 300-character buffer selects 300 to 300, the end. Unparsable numbers
                            // are ignored and leave the selection unchanged.
                            if (array.size >= 2) {
                                try {
                                    var pos1 = array[0].toInt()
                                    var pos2 = array[1].toInt()

                                    if (pos1 >= 0 && pos2 >= 0) {
                                        val max = editor.buffer.length
                                        if (pos1 > max) pos1 = max
                                        if (pos2 > max) pos2 = max
                                        EditorSelection.setSelection(editor.text, pos1, pos2)
                                        editor.bringCursorIntoView(20)
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }

                    // Called only after the selection has been settled by either path above.
                    pendingLine = -1
                    saveCursorPosition()

                    if (isConfigChanging) {
                        editor.setKeyboardVisible(false)
                        loadJob?.cancel(null)
                    }

                    // Highlight settings are chosen by display name when there is one, else by
                    // file name; for a content URI both are null, so null is passed.
                    if (displayName != null) {
                        editor.getKeywordHighlightSet().loadSettings(activity, displayName)
                    } else {
                        editor.getKeywordHighlightSet().loadSettings(activity, name)
                    }

                    editor.getKeywordHighlightSet().firstOption = settings.highlightKeywords
                    editor.getKeywordHighlightSet().secondOption = settings.highlightExtra
                    updateFabAndAutoSave()

                    // Same stamp test as the review check, applied to EditorFragment.sessionKey.
                    // In the shifted case the banner loads only when adsEnabled is on; otherwise
                    // it always loads.
                    val sessionBase = EditorFragment.sessionKey
                    val pStamp = JotaTextEditor.sPrefObufuscator!!.getLong("p", Long.MAX_VALUE)
                    val rStamp = JotaTextEditor.sPrefObufuscator!!.getLong("r", 0L)
                    val now = System.currentTimeMillis()
                    val sessionValue = if (pStamp == Long.MAX_VALUE && (rStamp >= now || now >= rStamp + 1800000L)) {
                        sessionBase
                    } else {
                        3 + sessionBase
                    }
                    if (sessionValue == sessionBase + 3) {
                        if (settings.adsEnabled) {
                            AdManager.loadBannerAd(true, activity)
                        }
                    } else {
                        AdManager.loadBannerAd(true, activity)
                    }
                } catch (e: TrialException) {
                    // Only TrialException is handled here; any other exception from the setup
                    // above propagates to the caller.
                    showTrialError()
                }
                return
            }

            // mEditor is lateinit; its getter throws until an editor has been created
            val hasEditor = try {
                editor
                true
            } catch (e: UninitializedPropertyAccessException) {
                false
            }
            // A failed load reopens an editor only when none has been created and no tab is open;
            // otherwise the current editor stays as it was.
            if (!hasEditor && tabLayout.tabCount == 0) {
                reopenEditor()
            }
        }
    }

}
