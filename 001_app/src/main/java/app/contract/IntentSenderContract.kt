/*
 * Launches an IntentSenderRequest by packing it as an extra on an Intent with the request action,
 * and returns the raw result code and data as an ActivityResult.
 */
package app.contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest

class IntentSenderContract : IntentResultContract<IntentSenderRequest, ActivityResult>() {
    
    override fun createIntent(context: ComponentActivity, input: IntentSenderRequest): Intent {
        // These action and extra names match the ones used by the androidx
        // StartIntentSenderForResult contract.
        return Intent("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
            .putExtra("androidx.activity.result.contract.extra.INTENT_SENDER_REQUEST", input)
    }
    
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
