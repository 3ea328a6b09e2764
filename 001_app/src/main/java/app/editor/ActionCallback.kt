/*
 * Routes the selector's actions to one handler: onMenuAction passes its three arguments on
 * unchanged, so an implementer only writes handleAction.
 */
package app.editor

/**
 * Takes the file selector's menu and row actions: an action code, its parameter (an index) and an
 * optional value.
 */
interface ActionCallback {
    fun handleAction(action: Int, param: Int, extra: Any?)

    /** The side menu's name for [handleAction]. */
    fun onMenuAction(action: Int, param: Int, extra: Any?) = handleAction(action, param, extra)
}
