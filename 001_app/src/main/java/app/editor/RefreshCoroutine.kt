/*
 * A coroutine body that only asks the editor fragment to check permissions.
 */
package app.editor

import kotlinx.coroutines.CoroutineScope

class RefreshCoroutine(val owner: EditorFragment) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.checkPermissions()
    }
}
