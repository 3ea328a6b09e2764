/*
 * Invoking it calls owner.mBgInvoked inside a CoroutineUtils.withContext block given
 * Dispatchers.IO.
 */
package app.editor

import app.search.HighlightSearch
import kotlinx.coroutines.Dispatchers
import jp.sysara.pandora.text.CoroutineUtils

class BackgroundInvokeLambda(private val owner: HighlightSearch) {
    suspend operator fun invoke() {
        CoroutineUtils.withContext(Dispatchers.IO) {
            owner.mBgInvoked(this)
        }
    }
}
