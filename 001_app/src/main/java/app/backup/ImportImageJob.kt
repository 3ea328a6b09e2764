/*
 * Copies the image at uri into the private file "temp_image" through store.saveImage on the IO
 * dispatcher, then decodes that file to check that it is an image. When store.verifyImage accepts
 * it, the preferences get prefPrefix + tempName under prefKey and the saveImage result under
 * pathKey. When decoding fails or verification rejects it, the file named tempName is deleted
 * instead. All exceptions end the job silently.
 */
package app.backup

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import java.io.File
import jp.sysara.pandora.text.CoroutineUtils
import kotlinx.coroutines.Dispatchers

class ImportImageJob(
    private val store: LicenseManager,
    private val tempName: String,
    private val prefKey: String,
    private val prefPrefix: String,
    private val pathKey: String,
    private val uri: Uri?
) {
    suspend fun run() {
        // saveImage runs on the Dispatchers.IO context. Its string result, possibly null, is what gets
        // stored under pathKey.
        val pathResult = CoroutineUtils.withContext(Dispatchers.IO) {
            store.saveImage("temp_image", uri)
        } as String?

        val path: String
        val bitmap: Bitmap?
        try {
            val file = File(store.context.filesDir, "temp_image")
            path = file.absolutePath
            // decodeFile returns null for a missing or undecodable file, which sends control to
            // the delete branch below.
            bitmap = BitmapFactory.decodeFile(path)
        } catch (_: Exception) {
            return
        }

        val context = store.context
        try {
            if (bitmap != null) {
                if (store.verifyImage(path, tempName)) {
                    context.deleteFile("temp_image")
                    // apply() saves the edit asynchronously, so the new values show in memory at
                    // once but may not be on disk yet.
                    store.getPrefs().edit()
                        .putString(prefKey, prefPrefix + tempName)
                        .putString(pathKey, pathResult)
                        .apply()
                    bitmap.recycle()
                } else {
                    context.deleteFile(tempName)
                }
            } else {
                context.deleteFile(tempName)
            }
        } catch (_: Exception) {}
    }
}
