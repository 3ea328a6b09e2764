/*
 * Hands its items, the shared PreferenceUtilsHolder utils and the given DataUpdater to
 * PreferenceUtils.applyAll.
 */
package app.datastore

import util.PreferenceUtils

class StoreWriteLambda(val items : List<*>) {
    suspend operator fun invoke(updater: DataUpdater) {
        PreferenceUtils.applyAll(PreferenceUtilsHolder.utils, items, updater)
    }
}
