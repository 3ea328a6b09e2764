package app.editor

import androidx.fragment.app.FragmentActivity

object FabUtil {
    val startupMode = ToolbarActionList(1)
    val viewerMode = ToolbarActionList(2)
    val editorMode = ToolbarActionList(0)

    /**
     * Mode must be exactly "STARTUP", "VIEWER" or "EDITOR". Anything else throws Error, which a
     * catch of Exception does not stop.
     */
    private fun getModeList(mode: String)=
        if("STARTUP"==mode) startupMode
        else if("VIEWER"==mode) viewerMode
        else if("EDITOR"==mode) editorMode
        else throw Error("FabUtil Invalid mode!")

    /** The FAB choices of a mode, for the editor's buttons. */
    fun getEntries(mode: String) = getModeList(mode)

    fun getFunctionNames(mode: String): Array<String> {
        val l = getModeList(mode);
        return Array(l.size) { l[it].id }
    }

    fun getFunctionLabels(context: FragmentActivity, mode: String): Array<String> {
        val l = getModeList(mode)
        return Array(l.size) { context.resources.getString( l[it].label) }
    }

    /**
     * Returns the first entry whose isDefault flag is set. Throws if no entry has it.
     */
    fun getDefaultFunction(mode: String): String {
        val l = getModeList(mode);
        l.forEach {
            if(it.isDefault) return it.id
        }
        throw Error("fabUtil Invalid getDefaultFunction!")
    }
}
