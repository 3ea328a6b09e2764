/*
 * Describes a result contract for a ComponentActivity: subclasses build the launch Intent from an
 * input and map the returned code and Intent to an output, and by default no synchronous result is
 * offered.
 */
package app.contract

import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult

abstract class IntentResultContract<I, O> {
    
    abstract fun createIntent(
        context: ComponentActivity,
        input: I
    ): Intent
    
    open fun getSynchronousResult(
        context: ComponentActivity, 
        input: I
    ): SynchronousResult<O>? {
        return null
    }
    
    abstract fun parseResult(resultCode: Int, intent: Intent?): O
}
