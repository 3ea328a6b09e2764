// kept out of the build: library internals merged into ActionLambda.kt, nothing calls them

package app.datastore

import app.datastore.j_2
import app.datastore.m0_2

/**
 * kind picks the behaviour, and with it the type target must have; a mismatch throws
 * ClassCastException at the cast.
 */
internal class ActionLambdaInternals(val target: Any?, val kind: Int) {
    fun handleCompletion(e: Throwable?) {
        when (kind) {
            0 -> {
                // A failure is published as j_2 before the cleanup below; a null cause skips only
                // this step.
                if (e != null) {
                    (this.target as m0_2).g.c(j_2(e))
                }
                val key = m0_2.k
                val dataStore = this.target as m0_2
                // The entry for this file path is removed from the shared m0_2.j under the m0_2.k
                // lock on every completion, failed or not.
                synchronized(key) {
                    m0_2.j.remove(dataStore.d().absolutePath)
                }
            }
            // Every kind other than 0 and 5 treats target as a CancellationTokenSource.
            5 -> (this.target as p6.i_2).b()
        }
    }

    /**
     * Only kind 0 reaches handleCompletion. Every other kind returns Unit without touching target,
     * so the kind 5 branch is not reached from here.
     */
    fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                // p1 may be null; anything that isn't a Throwable throws ClassCastException.
                handleCompletion(p1 as Throwable?)
                Unit
            }
            else -> Unit
        }
    }
}
