package app.editor

import android.content.Context
import com.google.android.material.tabs.TabLayout
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.text.EditText
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import settings.SettingsRepository

/**
 * The names under which EditorFragment calls its helpers, kept so its call sites stay as they were
 * written.
 */
val WindowSizeHelper.settingsRepository get() = SettingsRepository(activity)
val WindowSizeHelper.Companion.salt get() = sessionSalt

/** The folder of a path (the path itself when it names no parent). */
fun FileManager.getDirectory(path: String) = FileManager.getParentPath(path) ?: path

/** A history row swiped away is removed from the history. */
var TextRowAdapter.onItemLongClick: (UrlItem, Int) -> Unit
    get() = { item, position -> swipeCallback(item, position) }
    set(value) { swipeCallback = { item, position -> value(item as UrlItem, position) } }

// Coroutine bodies that EditorFragment launches; the last argument is an unused continuation slot.
class FolderAccessCheck(private val owner: EditorFragment, unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = StartupCoroutine(owner).run()
}

class SelectTabTask(private val owner: EditorFragment, private val tab: TabLayout.Tab, unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = SelectTabCoroutine(owner, tab).run()
}

class CloseTabTask(
    private val owner: EditorFragment,
    private val index: Int,
    private val editText: EditText,
    private val previousTab: Ref.ObjectRef<TabLayout.Tab?>,
    unused: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = TabRemovalTask(owner, index, editText, previousTab)(scope)
}

// EditorFragment's listeners that Main attaches nowhere; they hold their owner only.
class EditorEventHandler(val owner: EditorFragment, val kind: Int)
class EditorCallback(val owner: EditorFragment)
class EditorObserver(val owner: EditorFragment)

/** The application context, as EditorFragment and PhraseItem2 reach it. */
class AppInstance(val context: Context) {
    companion object {
        val instance: AppInstance by lazy { AppInstance(JotaTextEditor.sContext!!) }
    }
}
