/*
 * Supplies a lambda that ignores both Int arguments, used as the default drag callback.
 */
package app.filepicker.contract

inline val NoOpIntCallback: (Int, Int) -> Unit
    get() = { _,_ -> }
