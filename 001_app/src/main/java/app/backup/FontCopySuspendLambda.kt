package app.backup

import android.net.Uri

/** Coroutine body that copies the picked font into the "temp_font" file. */
class FontCopySuspendLambda(val owner: LicenseManager, val uri: Uri) {
    suspend fun invokeSuspend(): Any? {
        // The file name is fixed, so every call targets the same "temp_font" file.
        val temp_font = "temp_font"
        return owner.copyUriToFile(temp_font, uri)
    }
}
