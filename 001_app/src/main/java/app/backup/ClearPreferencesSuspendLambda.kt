package app.backup

import prefs.PreferenceCleaner

/** Coroutine body; any failure is ignored. */
class ClearPreferencesSuspendLambda(val owner: LicenseManager) {
    suspend fun invokeSuspend() {
        try {
            // An Exception thrown by clear is swallowed and not passed to the caller.
            PreferenceCleaner.clear(owner.context)
        } catch (e: Exception) {}
    }
}
