/*
 * Runs a suspend transform on the held value, which is allowed only before initialization
 * completes, and persists the result through the store when it changes; returns the held value.
 */
package app.datastore

import kotlin.jvm.internal.Ref

class DataUpdater(val storage : p6.a_2,
                  val initialized: Ref.BooleanRef,
                  val dataRef: Ref.ObjectRef<Any?>,
                  val store : DataStoreImpl<Any?>) {
    suspend fun updateData(transform: suspend (Any?) -> Any?): Any? {
        val lock = storage as p6.e_2
        lock.d()
        try {
            if (initialized.element) {
                error(
                    "InitializerApi.updateData should not be " +
                            "called after initialization is complete."
                )
            }

            val newData = transform(dataRef.element)

            // Equal results skip the write, and the write comes before caching, so a failed write
            // leaves dataRef unchanged.
            if (newData != dataRef.element) {
                store.writeData(newData)
                dataRef.element = newData
            }

            return dataRef.element
        } finally {
            lock.e(null)
        }
    }
}
