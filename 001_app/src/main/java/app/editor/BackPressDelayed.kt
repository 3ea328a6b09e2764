package app.editor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal suspend fun backPressDelayed(owner: EditorFragment) {
    // The back press runs 100 ms later, after this coroutine resumes.
    delay(100)
    owner.activity.onBackPressed()
}

/** The same delayed back press as a coroutine body; the last argument is an unused continuation slot. */
class BackPressDelayed(private val owner: EditorFragment, unused: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = backPressDelayed(owner)
}
