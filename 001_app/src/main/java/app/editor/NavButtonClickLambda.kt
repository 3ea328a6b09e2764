/*
 * Suspending function object that clicks the owner's forward button when searchForward is true,
 * otherwise its backward button.
 */
package app.editor

import kotlinx.coroutines.CoroutineScope

class NavButtonClickLambda(val owner: EditorFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (owner.searchForward) {
            owner.forwardButton.performClick()
        } else {
            owner.backwardButton.performClick()
        }
    }
}
