/*
 * A property delegate that forwards every read and write to one ObservedFileList, casting reads
 * back to List<RecentFileEntry>.
 */
package app.editor

import jp.sysara.pandora.jotaplus.FileSelectorActivity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Holds the file selector's shown entries in an ObservedFileList, which hands each new list's
 * changes to the list view.
 */
class FilteredDataDelegate(
    value: List<RecentFileEntry>,
    activity: FileSelectorActivity,
    adapter: FileListAdapter
) : ReadWriteProperty<Any?, List<RecentFileEntry>> {
    /**
     * Made once with the initial list; later assignments replace its value rather than the
     * delegate.
     */
    private val observed = ObservedFileList(value, activity, adapter)

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Any?, property: KProperty<*>): List<RecentFileEntry> =
        observed.getValue(thisRef, property) as List<RecentFileEntry>

    /**
     * Each assignment goes through ObservedFileList, so the adapter hears of every new list.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: List<RecentFileEntry>) =
        observed.setValue(thisRef, property, value)
}
