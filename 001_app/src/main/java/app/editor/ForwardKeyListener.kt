package app.editor

import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.settings.SettingsActivity
import jp.sysara.pandora.text.ActionHandler
import jp.sysara.pandora.text.ActionListener
import jp.sysara.pandora.text.KeyActionListener
import jp.sysara.pandora.text.TextOwner
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.max
import kotlin.math.min

class ForwardKeyListener(val owner: EditorFragment) : ActionListener, TextOwner, KeyActionListener, ActionHandler {
    // Action id 3 triggers the forward button when it is enabled
    override fun onForwardKey(i: Int): Boolean {
        if (i == 3 && owner.forwardButton.isEnabled) {
            owner.forwardButton.performClick()
            return true
        }
        // The action stays unhandled for any other id or while the button is disabled.
        return false
    }

    // Undo became available or unavailable, so the action buttons switch sets.
    override fun onChangeFabMode() {
        owner.updateFabAndAutoSave()
    }

    // The toolbar and action-button keys the editor does not handle itself (SettingsTitleResolver).
    override fun onFunctionKey(key: String): Boolean {
        val tabs = owner.tabLayout
        when (key) {
            "NEWFILE:" -> owner.newDocument()
            "OPEN:" -> owner.startFileSelectorForOpen()
            "SAVE:" -> owner.saveWithSettings()
            "SAVEAS:" -> owner.startFileSelectorForSave()
            "HISTORY:" -> owner.showHistory()
            "PROPERTY:" -> owner.showFileProperties()
            "QUIT:" -> owner.confirmUnsaved(TabActionRunnable(owner, 0))
            "OPENAPP:" -> owner.handleIntent(Intent(Intent.ACTION_VIEW))
            "LAUNCH_BY_SL4A:" -> TabActionRunnable(owner, 1).run()
            "SHARE:" -> owner.shareText()
            "SEARCH:" -> owner.toggleSearchBar()
            "SEARCHAPP:" -> owner.searchSelection()
            "SEARCHWEB:" -> searchWeb()
            "JUMP:" -> owner.showJumpDialog()
            "DIRECTINTENT:" -> owner.sendToIme()
            "SHOWIME:" -> owner.activity.lifecycleScope.launch { ShowKeyboardCoroutine(owner)() }
            "TAB_PREV:" -> owner.selectTab(tabs.getTabAt(tabs.selectedTabPosition - 1))
            "TAB_NEXT:" -> owner.selectTab(tabs.getTabAt(tabs.selectedTabPosition + 1))
            "SIDEMENU:" -> owner.toggleDrawer()
            "MENU:" -> owner.activity.openOptionsMenu()
            "WORDWRAP:" -> toggleSetting("WORD_WRAP", owner.settings.wordWrap)
            "LINENUMBER:" -> toggleSetting("SHOW_LINE_NUMBERS", owner.settings.showLineNumbers)
            "FONTUP:" -> stepFontSize(1)
            "FONTDOWN:" -> stepFontSize(-1)
            // Text from a Mushroom app chosen by the system, in place of the selection (ResultCallback 8).
            "INSERT:" -> owner.handleIntent(Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT"))
            "PREFERENCES:" -> owner.activity.startActivity(Intent(owner.activity, SettingsActivity::class.java))
            "VERTICALVIEW:" -> {
                val checker = PackageChecker()
                if (checker.getInstallState(owner.activity) != InstallState.NOT_INSTALL) {
                    val editor = owner.editor
                    val text = Ref.ObjectRef<String>().apply { element = editor.text.toString() }
                    owner.activity.lifecycleScope.launch {
                        openViewerAction(text, checker, owner.activity, editor.selectionStart, editor.selectionEnd,
                            SelectionCallback(owner, editor.selectionStart))
                    }
                }
            }
            "PHRASE01:", "PHRASE02:", "PHRASE03:", "PHRASE04:", "PHRASE05:", "PHRASE06:", "PHRASE07:", "PHRASE08:",
            "PHRASE09:" -> insertPhrase(key.substring(6, 8).toInt() - 1)
            else -> return false
        }
        return true
    }

    // Inserts stored phrase i (0-based) with its tokens expanded, the cursor at its %|% mark (as a
    // tap in the drawer does); a phrase that is not stored inserts nothing.
    private fun insertPhrase(index: Int) {
        val store = owner.phraseListView.phraseStore
        if (index >= store.phrases.size) return
        val cursor = IntArray(1)
        val text = store.expandPhrase(index, cursor)
        owner.editor.insertText(cursor[0], text)
    }

    // As EF.searchSelection, on the web: the selected text, or else the word typed in a dialog
    // (InputDialogClickListener / InputKeyListener kind 1).
    private fun searchWeb() {
        val editor = owner.editor
        val start = min(editor.selectionStart, editor.selectionEnd)
        val end = max(editor.selectionStart, editor.selectionEnd)
        if (start != end) {
            owner.launchWebSearch(editor.text.subSequence(start, end).toString())
            return
        }
        val view = View.inflate(owner.activity, R.layout.input_search_word, null)
        val input = view.findViewById<android.widget.EditText>(R.id.search_word)
        val builder = DialogBuilder(owner.activity)
        builder.setOnDismissListener(owner.dialogDismissListener)
        builder.setTitle(R.string.label_search_by_web)
        builder.setPositiveButton(R.string.label_ok, InputDialogClickListener(input, owner, 1))
        builder.setView(view)
        val dlg = builder.create()
        input.setOnKeyListener(InputKeyListener(input, dlg, owner, 1))
        dlg.show()
        owner.onDialogShown.invoke()
    }

    // The next larger (step 1) or smaller (-1) of the text size setting's choices; none past either end.
    private fun stepFontSize(step: Int) {
        val sizes = owner.activity.resources.getStringArray(R.array.value_font_size)
        val current = owner.settings.fontSize
        val next = if (step > 0) sizes.firstOrNull { it.toFloat() > current } else sizes.lastOrNull { it.toFloat() < current }
        next ?: return
        PreferenceManager.getDefaultSharedPreferences(owner.activity).edit().putString("FONT_SIZE", next).apply()
        owner.reloadSettings()
    }

    // Stores the opposite of the current value and applies the settings again.
    private fun toggleSetting(prefKey: String, current: Boolean) {
        PreferenceManager.getDefaultSharedPreferences(owner.activity).edit().putBoolean(prefKey, !current).apply()
        owner.reloadSettings()
    }
}
