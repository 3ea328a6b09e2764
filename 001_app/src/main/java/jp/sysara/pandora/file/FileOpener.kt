package jp.sysara.pandora.file

import kotlinx.coroutines.CoroutineScope

/** The text loader, under the name EditorFragment uses (its `open` is TextLoader.load). */
typealias FileOpener = TextLoader

/** The save that EditorFragment launches; the last argument is an unused continuation slot. */
class SaveTask(
    private val saver: TextSaver,
    private val path: String,
    private val charset: String,
    private val lineSeparator: String,
    private val text: String,
    private val isCopy: Boolean,
    private val onResult: (Long, Boolean, String) -> Unit,
    unused: Any?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) =
        SaveResultLambda(saver, path, charset, lineSeparator, text, isCopy, onResult)(scope)
}
