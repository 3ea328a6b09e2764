/*
 * Reports true only when the captured state is neither c_2 nor j_2 and the candidate is that same
 * instance.
 */
package app.datastore

import app.datastore.c_2
import app.datastore.j_2
import app.datastore.n0_2

object StateCompareLambda {

    fun isUnchanged(captured: n0_2, candidate: n0_2): Boolean {
        return when {
            captured is c_2 -> false
            captured is j_2 -> false
            candidate === captured -> true
            else -> false
        }
    }
}
