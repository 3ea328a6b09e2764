package background

import jp.sysara.pandora.file.LoadTextLambda
import jp.sysara.pandora.text.TextBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Runs a file load off the main thread, on the IO dispatcher (OpenFileContinuation). */
object BackgroundRunner {
    suspend fun execute(task: LoadTextLambda): TextBuffer? = withContext(Dispatchers.IO) { task() }
}
