/*
 * Base contract that parses an activity result according to the concrete contract's mode and
 * delivers it to the handler stored through setInput instead of returning it, so parseResult
 * always returns Unit. Each parse clears the stored params, so setInput must be called again
 * before every result that should be delivered.
 */
package app.filepicker.contract

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import androidx.activity.result.contract.ActivityResultContract

abstract class ActivityResultDispatcher : ActivityResultContract<ContractParams, Any>() {

    /**
     * Stays null until setInput is called; while it is null, or while its handler is null, results
     * are dropped without being parsed.
     */
    var callback : ContractParams? = null

    final override fun parseResult(resultCode: Int, intent: Intent?): Any {
        callback?.resultHandler?.let {
        // Subclasses must also implement PickerContract, or this cast throws once a handler is
        // set.
        val contract = this as PickerContract
        // The shape of the result depends on the concrete contract's mode.
        val result : Any? = when(contract.mode) {
            // Account pick: both the account type and the account name extras are required,
            // otherwise the result is null.
            0 -> {
                if (resultCode == Activity.RESULT_OK && intent!=null) {
                    val accountType = intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE)
                    val accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    if (accountType!=null && accountName!=null) {
                        AccountChooserResult(accountType,accountName)
                    } else {
                        null
                    }
                } else {
                    null
                }
            }
            // Passes the raw intent through on success, and that intent may still be null.
            1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    intent
                } else {
                    null
                }
            }
            // Modes 2, 5, 6 and 10 delegate to getResultUri, and modes 3 and 9 delegate to
            // getResultPath.
            2 -> contract.getResultUri(resultCode, intent)
            3 -> contract.getResultPath(resultCode, intent)
            4 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Unlike most modes, a missing intent, extras, FILEPATH or CHARSET throws
                    // NullPointerException here instead of yielding null; mode 12 behaves the same
                    // way.
                    val extras = intent!!.extras!!
                    val path = extras.getString("FILEPATH")!!
                    val charset = extras.getString("CHARSET")!!
                    path to charset
                } else {
                    null
                }
            }
            5 -> contract.getResultUri(resultCode, intent)
            6 -> contract.getResultUri(resultCode, intent)
            // Only the result code matters: a Boolean is delivered and the intent is ignored.
            7 -> resultCode == Activity.RESULT_OK
            8 -> {
                if (resultCode == Activity.RESULT_OK && intent!=null) {
                    // Absent extras default to 0.
                    ColorSelection(
                        intent.getIntExtra("EXTRA_CHARACTER",0),
                        intent.getIntExtra("EXTRA_SELECTION",0),
                        intent.getIntExtra("EXTRA_UNDERLINE",0),
                    )
                } else {
                    null
                }
            }
            9 -> contract.getResultPath(resultCode, intent)
            10 -> contract.getResultUri(resultCode, intent)
            11 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Null when the intent is missing, even with RESULT_OK.
                    intent?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                } else {
                    null
                }
            }
            12 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val extras = intent!!.extras!!
                    val path = extras.getString("FILEPATH")!!
                    val charset = extras.getString("CHARSET")!!
                    // -1 when no LINEBREAK extra is present.
                    val linebreak = extras.getInt("LINEBREAK", -1)
                    SaveFileContractResult(linebreak, path, charset)
                } else {
                    null
                }
            }
            else -> {
                // Covers mode 13 and any other value; start and end default to 0, and pointed
                // defaults to -1.
                if (resultCode == Activity.RESULT_OK && intent!=null) {
                    val start = intent.getIntExtra("EXTRA_START",0)
                    val end = intent.getIntExtra("EXTRA_END",0)
                    val pointed = intent.getIntExtra("EXTRA_POINTED",-1)
                    CursorTarget(start,end, pointed)
                } else {
                    null
                }
            }
        }
        // The handler also receives null for cancelled or incomplete results, so it must accept
        // null.
        it.invoke(result)
        }
        callback=null
        return Unit
    }

    fun setInput(input: ContractParams) {
        callback = input
    }
}
