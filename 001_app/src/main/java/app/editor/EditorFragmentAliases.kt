/*
 * Each alias works out its value on every use: settingsRepository builds a new SettingsRepository
 * from the helper's activity on each read, and getDirectory falls back to the path itself when
 * getParentPath gives null. Only AppInstance.instance is kept, made once on first access.
 */
package app.editor

import android.content.Context
import jp.sysara.pandora.file.FileManager
import jp.sysara.pandora.jotaplus.JotaTextEditor
import settings.SettingsRepository

/**
 * The names under which EditorFragment calls its helpers, kept so its call sites stay as they were
 * written.
 */
val WindowSizeHelper.settingsRepository get() = SettingsRepository(activity)
/**
 * Reads sessionSalt afresh on each access.
 */
val WindowSizeHelper.Companion.salt get() = sessionSalt

/** The folder of a path (the path itself when it names no parent). */
fun FileManager.getDirectory(path: String) = FileManager.getParentPath(path) ?: path

/** A history row swiped away is removed from the history. */
var TextRowAdapter.onItemLongClick: (UrlItem, Int) -> Unit
    get() = { item, position -> swipeCallback(item, position) }
    set(value) { swipeCallback = { item, position -> value(item as UrlItem, position) } }

// EditorFragment's listeners that Main attaches nowhere; they hold their owner only.
class EditorEventHandler(val owner: EditorFragment, val kind: Int)
class EditorCallback(val owner: EditorFragment)
class EditorObserver(val owner: EditorFragment)

/** The application context, as EditorFragment and Phrase reach it. */
class AppInstance(val context: Context) {
    companion object {
        /**
         * sContext must be set before the first access or !! throws; later accesses return that
         * same instance, and by lazy synchronizes its creation.
         */
        val instance: AppInstance by lazy { AppInstance(JotaTextEditor.sContext!!) }
    }
}
