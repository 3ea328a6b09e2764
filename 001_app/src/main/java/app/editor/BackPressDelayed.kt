package app.editor

import kotlinx.coroutines.delay

internal suspend fun backPressDelayed(owner: EditorFragment) {
    // The back press runs 100 ms later, after this coroutine resumes.
    delay(100)
    owner.activity.onBackPressed()
}
