package toolbar

import app.storage.StorageManager2
import jp.sysara.pandora.jotaplus.JotaActivity

/** The toolbar buttons' labels, under the name EditorFragment uses. */
object ToolbarLabels {
    fun getLabel(context: JotaActivity, function: String) = StorageManager2.getToolbarLabel(context, function)
}
