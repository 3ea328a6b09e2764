/*
 * Callback interfaces the editor calls out through. onChangeFabMode and onFunctionKey have empty
 * defaults, so an implementer overrides only what it needs; onForwardKey must always be supplied.
 */
package jp.sysara.pandora.text

/**
 * Listener types of [EditText]. One object (app.editor.ForwardKeyListener) implements all four.
 */

/** Document-changed listener: [ChangeWatcher] refreshes the tab titles through it on the first change. */
interface TextOwner

/** Told when undo becomes available or unavailable, so the action buttons can switch sets. */
interface ActionListener {
    fun onChangeFabMode() {}
}

/** Receives shortcut key ids the editor does not handle itself. */
interface KeyActionListener {
    fun onForwardKey(i: Int): Boolean
}

/** Receives the toolbar and action-button function keys ("SAVE:", "OPEN:", ...) the editor does not handle itself. */
interface ActionHandler {
    /**
     * The default false means the key counts as not handled.
     */
    fun onFunctionKey(key: String): Boolean = false
}
