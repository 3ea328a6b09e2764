package app.backup

import android.net.Uri
import kotlinx.coroutines.CoroutineScope

// The settings helpers under the names their callers use.

typealias SettingsDialogListener = MiscDialogClickListener

/** Exports the settings (ExportSettingsAction) as a coroutine block. */
class ExportPreferencesSuspendLambda(
    private val vm: LicenseManager,
    private val prefsNames: Array<String>,
    private val fileNames: Array<String>,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ExportSettingsAction(vm, prefsNames, fileNames, uri).export()
}

/** Imports the settings (ImportSettingsHandler) as a coroutine block. */
class ImportPreferencesSuspendLambda(
    private val vm: LicenseManager,
    private val uri: Uri,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ImportSettingsHandler(vm, uri).importSettings()
}

/** Takes a picked wallpaper (ImportImageJob) as a coroutine block. */
class WallpaperCopySuspendLambda(
    private val store: LicenseManager,
    private val tempName: String,
    private val prefKey: String,
    private val prefPrefix: String,
    private val pathKey: String,
    private val uri: Uri?,
    @Suppress("UNUSED_PARAMETER") completion: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = ImportImageJob(store, tempName, prefKey, prefPrefix, pathKey, uri).run()
}

/** Writes the settings export (BackupWriter); the result is its Boolean. */
class ExportTask(
    private val store: LicenseManager,
    private val prefsNames: Array<String>,
    private val fileNames: Array<String>,
    private val uri: Uri
) {
    fun run(): Any = BackupWriter(store, prefsNames, fileNames, uri).write()
}
