/*
 * Version checks are getters, so Build.VERSION.SDK_INT is compared on every read. The variant
 * switches are compile-time constants.
 */
package config

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Platform-level and build-variant switches, plus the app-wide coroutine scope.
 */
object AppFlags {
    /** Scope for work that outlives one screen. */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // Platform levels
    val isAndroidO get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    /**
     * API 30. useScopedStorage follows it, so both change together.
     */
    val isAndroidR get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    /** Multi-window mode exists, and file:// URIs may not leave the app (shared through the FileProvider). */
    val isAndroidN get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    /**
     * API 25, the first level with launcher app shortcuts.
     */
    val supportsShortcuts get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    /**
     * API 33, where posting notifications needs a runtime permission.
     */
    val requiresNotificationPermission get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    // Storage: from R on, files live in a folder tree the user grants ("storage_uri")
    val useScopedStorage get() = isAndroidR

    /** Before M, storage permission is granted at install time. */
    val skipStorageCheck get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    // Build variant: the full edition
    const val limitedMode = false
    /**
     * const vals are inlined where they are used, so code that branches on them is fixed when
     * built.
     */
    const val ContentProviderOnly = false
    const val DocumentProviderLite = false
    const val isGooglePlay = false
    const val limitsAutoSave = false
    const val focusWorkaround = false
}
