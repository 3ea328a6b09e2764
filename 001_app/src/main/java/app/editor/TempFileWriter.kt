/*
 * Writes the referenced string as UTF-8 to the fixed file vertical_temp.txt in the activity's
 * cache directory and returns it. Every call reuses that path and overwrites the earlier contents.
 */
package app.editor

import androidx.appcompat.app.AppCompatActivity

import java.io.File

import kotlin.jvm.internal.Ref
import kotlin.text.Charsets

import kotlinx.coroutines.CoroutineScope

class TempFileWriter(
    private val activity: AppCompatActivity,
    private val owner: PackageChecker,
    private val content: Ref.ObjectRef<String>,
) : suspend (CoroutineScope) -> File {
    override suspend fun invoke(scope: CoroutineScope): File {
        val file = File(activity.cacheDir, "vertical_temp.txt")
        file.writeText(content.element, Charsets.UTF_8)
        return file
    }
}
