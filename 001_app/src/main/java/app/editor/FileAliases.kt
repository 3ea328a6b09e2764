/*
 * Read-only aliases evaluated on each access: both companion properties yield trialSalt, and
 * ReviewPrefs reads TextPositions afresh, so a later config change shows at once.
 */
package app.editor

/**
 * The names under which the load/save helpers (EditorLoadAction, SaveResultCallback) read
 * EditorFragment's companion and the review switches, kept so those call sites stay as they were
 * written.
 */
val EditorFragment.Companion.sessionKey get() = trialSalt
val EditorFragment.Companion.trialSeed get() = trialSalt

/** The in-app review switches that the remote config sets on TextPositions. */
object ReviewPrefs {
    val delayMs get() = TextPositions.delayMs
    val isEnabled get() = TextPositions.dirty
}
