// kept out of the build: library internals merged into DispatchLambda.kt, nothing calls them

package app.datastore

import androidx.lifecycle.b1_2
import androidx.lifecycle.q0_2
import java.io.File
import java.math.BigInteger
import m1.h_2

/**
 * kind picks a body, and receiver must be the type that body casts it to.
 */
internal class DispatchLambdaInternals(val receiver : Any, val kind : Int) {
    fun invoke(): Any? {
        when (kind) {
            0-> {
                // fileProvider is called on every call of kind 0, before the lock is taken.
                val file: File = (receiver as DataStoreImpl<*>).fileProvider.invoke()
                val path = file.absolutePath
                // The path is checked and recorded under one lock, so two stores cannot both claim
                // the same file at the same time.
                synchronized(DataStoreImpl.lock) {
                    // Despite the local name this is the shared set itself, not a copy, so the add
                    // below changes DataStoreImpl.activeFiles.
                    val activeFilesSnapshot = DataStoreImpl.activeFiles
                    // A failed check throws IllegalStateException with this message; leaving the
                    // synchronized block releases the lock.
                    check(!activeFilesSnapshot.contains(path)) {
                        "There are multiple DataStores active for the same file: ${file}. You should either " +
                                "maintain your DataStore as a singleton or confirm that there is no two " +
                                "DataStore's active on the same file (by confirming that the scope is " +
                                "cancelled)."
                    }
                    // The path stays recorded; this case never removes it, so a second call for
                    // the same file fails the check above.
                    activeFilesSnapshot.add(path)
                }
                return file
            }
            1-> {
                return q0_2.c(receiver as b1_2)
            }
            // A Long holds only 64 bits, so the 96-bit packing needs BigInteger; each shift makes
            // room for the next component.
            2-> {
                // Example: components 1, 2 and 3 give 2^64 + 2·2^32 + 3 = 18446744082299486211, if
                // each is nonnegative and fits in 32 bits.
                val version = receiver as h_2
                // Packs the three components into one number, 32 bits each.
                return BigInteger.valueOf(version.c.toLong()).shiftLeft(32)
                    .or(BigInteger.valueOf(version.i.toLong())).shiftLeft(32)
                    .or(BigInteger.valueOf(version.j.toLong()))
            }
        }
        // Only kinds other than 0, 1 and 2 get here.
        return Unit
    }
}
