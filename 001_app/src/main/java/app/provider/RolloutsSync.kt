/*
 * Converts the assignments in a RolloutsState into RolloutEntry records and stores them in the
 * TitleItem held in userMetadata.f. When update reports true, a MetadataTask carrying the full
 * stored list from getAll is handed to userMetadata.b through t. The conversion runs without a
 * lock; only the update and the read-back run while synchronized on that TitleItem.
 */
package app.provider

import androidx.appcompat.widget.l4_2
import androidx.work.impl.constraints.trackers.h_2
import metadata.MetadataTask
import metadata.RolloutEntry
import rollouts.RolloutAssignmentData
import rollouts.RolloutsState
import store.TitleItem

class RolloutsSync(
    val userMetadata: l4_2,
) {
    fun syncRollouts(rolloutsState: RolloutsState) {
        val rolloutAssignments = rolloutsState.rolloutAssignments
        val rolloutAssignmentList =
            rolloutAssignments.map { rolloutAssignment ->
                val assignment = rolloutAssignment as RolloutAssignmentData
                val rolloutId = assignment.rolloutId
                val parameterKey = assignment.parameterKey
                val parameterValue = assignment.parameterValue
                val variantId = assignment.variantId
                val templateVersion = assignment.templateVersion

                RolloutEntry(
                    rolloutId,
                    parameterKey,
                    parameterValue.substring(
                        0,
                        minOf(parameterValue.length, 256)
                    ),
                    variantId,
                    templateVersion
                )
            }
        // Holding the TitleItem's lock across update and getAll stops another syncRollouts call
        // from changing the entries between the two, so the task gets this update's result.
        synchronized(userMetadata.f as TitleItem) {
            if ((userMetadata.f as TitleItem).update(rolloutAssignmentList)
            ) {
                val rolloutsMetadata = (userMetadata.f as TitleItem).getAll()
                (userMetadata.b as h_2).t(MetadataTask(0, userMetadata, rolloutsMetadata))
            }
        }
    }

}
