/*
 * Supplies an empty, no-argument lambda for callbacks that should do nothing.
 */
package app.filepicker.contract

inline val NoOpCallback: () -> Unit
    get() = {}
