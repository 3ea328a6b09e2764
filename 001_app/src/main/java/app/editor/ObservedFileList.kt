package app.editor

import androidx.lifecycle.lifecycleScope
import app.diff.ListDiff
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.text.CoroutineUtils
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ObservedFileList(
    initialValue : List<Any>,
    private val activity: FileSelectorActivity,
    private val listener: FileListAdapter
) : ObservableProperty<List<Any>>(initialValue) {
    /**
     * ObservableProperty calls this after every assignment, even when the new list equals the old
     * one. Old and new lists are diffed, and the result is applied to the adapter inside a
     * launched coroutine.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldData: List<Any>,
        newData: List<Any>
    ) {
        CoroutineUtils.launch(activity.lifecycleScope,null,{
            val it = ListDiff.calculateDiff(oldData, newData)
            it.dispatchUpdatesTo(listener)
        },3)
    }
}
