package config

import android.os.Build
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Platform-level and build-variant switches, plus the app-wide coroutine scope.
 */
object AppFlags {
    private val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Scope for work that outlives one screen. */
    fun scope(): CoroutineScope = appScope

    // Platform levels
    val isAndroidO get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    val isAndroidR get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    val isROrLater get() = isAndroidR
    val hasWindowMetrics get() = isAndroidR
    val supportsMultiWindow get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    val supportsShortcuts get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
    val requiresNotificationPermission get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /** file:// URIs may not leave the app from N on; files are shared through the FileProvider. */
    val thisIsNewFileManager get() = supportsMultiWindow

    // Storage: from R on, files live in a folder tree the user grants ("storage_uri")
    val useScopedStorage get() = isAndroidR
    val useDocumentTree get() = useScopedStorage
    val usesStorageFolder get() = useScopedStorage
    val useSystemRoot get() = useScopedStorage
    val useRootFallback get() = useScopedStorage

    /** Before M, storage permission is granted at install time. */
    val skipStorageCheck get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.M

    // Build variant: the full edition
    const val limitedMode = false
    const val ContentProviderOnly = false
    const val DocumentProviderLite = false
    const val isGooglePlay = false
    const val limitsAutoSave = false
    const val focusWorkaround = false
}
