/*
 * Packs three unrelated one-argument functions into one class chosen by caseId, exposed as shared
 * instances: accept a Boolean and return Unit, set a one-hour minimum fetch interval on a Remote
 * Config settings builder, or map a ConnectorStruct to its display name.
 */
package app.editor

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

/**
 * Behavior is chosen by caseId; any id other than 0 or 1 reads displayName.
 */
class SwitchLambda(private val caseId: Int) : (Any) -> Any {
    override fun invoke(p1: Any): Any {
        // Each branch casts p1, so passing the wrong type for the id throws ClassCastException;
        // case 0 does nothing beyond that cast.
        when (caseId) {
            0 -> {
                (p1 as Boolean)
                return Unit
            }
            1 -> {
                (p1 as FirebaseRemoteConfigSettings.Builder).setMinimumFetchIntervalInSeconds(3600L)
                return Unit
            }
            else -> {
                return (p1 as ConnectorStruct).displayName
            }
        }
    }

    companion object {
        @JvmField
        val IGNORE_RESULT: SwitchLambda = SwitchLambda(0)
        @JvmField
        val REMOTE_CONFIG_SETTINGS: SwitchLambda = SwitchLambda(1)
        @JvmField
        val DISPLAY_NAME: SwitchLambda = SwitchLambda(2)
    }
}
