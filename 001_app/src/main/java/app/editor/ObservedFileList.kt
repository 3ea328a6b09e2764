package app.editor

import androidx.lifecycle.lifecycleScope
import jp.sysara.pandora.jotaplus.FileSelectorActivity
import jp.sysara.pandora.text.CoroutineUtils
import y1.a_2
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class ObservedFileList(
    initialValue : List<Any>,
    private val activity: FileSelectorActivity,
    private val listener: FileListAdapter
) : ObservableProperty<List<Any>>(initialValue) {
    /**
     * ObservableProperty calls this after every assignment, even when the new list equals the old
     * one. Old and new lists go to a_2.c, and the result is applied to the adapter inside a
     * launched coroutine.
     */
    override fun afterChange(
        property: KProperty<*>,
        oldData: List<Any>,
        newData: List<Any>
    ) {
        CoroutineUtils.launch(activity.lifecycleScope,null,{
            val it = a_2.c(oldData, newData)
            it.a(listener)
        },3)
    }
}
