/*
 * One type through which adapters reach any row binding's root view.
 */
package binding

import android.view.View

/**
 * A row's view binding, as the list adapters' holders keep it: each binding gives its root view.
 */
interface ItemBinding {
    val root: View
}
