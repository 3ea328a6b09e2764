/*
 * One process-wide busy flag, starting false, that any code may set or collect.
 */
package app.filepicker.contract

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The app-wide busy flag: true while a ShowProgressLambda block runs. StartupLauncher shows it.
 */
object ProgressState {
    val busy = MutableStateFlow(false)
}
