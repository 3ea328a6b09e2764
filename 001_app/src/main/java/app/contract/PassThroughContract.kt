/*
 * Launches the caller's Intent unchanged and wraps the returned result code and data in an
 * ActivityResult, keeping the base default of no synchronous result.
 */
package app.contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult

class PassThroughContract : IntentResultContract<Intent, ActivityResult>() {
    
    override fun createIntent(context: ComponentActivity, input: Intent): Intent {
        return input
    }
    
    override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
        return ActivityResult(resultCode, intent)
    }
}
