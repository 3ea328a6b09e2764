package app.rescue

import app.diff.ListDiff

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Observable list property that updates the adapter on changes
 */
class ObservedListProperty(
    list: List<SnapshotModel>,
    val adapter: BackupListAdapter
) : ObservableProperty<List<SnapshotModel>>(list) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: List<SnapshotModel>,
        newValue: List<SnapshotModel>
    ) {
        // Runs after every assignment, even of an equal list; old and new are diffed and the
        // result is dispatched to adapter.
        val diffResult = ListDiff.calculateDiff(oldValue, newValue)
        diffResult.dispatchUpdatesTo(adapter)
    }
}
