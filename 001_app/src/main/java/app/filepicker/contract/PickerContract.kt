/*
 * Builds the launch Intent for the request kind picked by the mode fixed at construction, and
 * reads the chosen value back from the result. createIntent casts the params to the type its mode
 * expects, stores them in the inherited callback field, then returns an Intent for an in-app
 * screen or a system action. Params of the wrong type make the cast throw ClassCastException
 * before callback is set. The result readers take the resultCode and data Intent from that same
 * launch.
 */
package app.filepicker.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.storage.StorageManager
import android.speech.RecognizerIntent
import jp.sysara.pandora.jotaplus.ActivityPicker
import jp.sysara.pandora.jotaplus.AddPhraseActivity
import jp.sysara.pandora.jotaplus.ColorPickerActivity
import jp.sysara.pandora.jotaplus.FileSelectorActivity

class PickerContract(val mode:Int) : ActivityResultDispatcher() {
    override fun createIntent(
        context: Context,
        input: ContractParams
    ): Intent {

        when(mode) {
            0 -> {
                // no parameters exist for this mode, so the request always fails
                return input as Nothing
            }
            1 -> {
                // Mode 1 opens the in-app ActivityPicker screen and hands it the target Intent
                // under EXTRA_INTENT.
                input as AppChooserContractParams
                // register callback
                callback = input

                return Intent(context, ActivityPicker::class.java)
                    .putExtra(Intent.EXTRA_INTENT, input.targetIntent)
            }
            2 -> {
                input as CreateSafContractParams
                // register callback
                callback = input

                // Mode 2 asks the system document UI to create an openable plain-text document,
                // with input.filename prefilled as its title.
                return Intent(Intent.ACTION_CREATE_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TITLE, input.filename)
                    .putExtra("android.content.extra.SHOW_ADVANCED", true)
            }
            3 -> {
                input as MushroomContractParams
                // register callback
                callback = input

                // Mode 3 builds an implicit intercept action that carries the text under
                // replace_key, the same key getResultPath reads back for this mode.
                val i = Intent("com.adamrocker.android.simeji.ACTION_INTERCEPT").addCategory("com.adamrocker.android.simeji.REPLACE")
                    .putExtra("replace_key", input.replace)
                val component = input.component
                // Without a component the Intent stays implicit and the system resolves the
                // handler, while a set component targets one specific app.
                if ( component != null ) {
                    i.component = component
                }
                return i
            }
            4 -> {
                input as OpenFileContractParams
                // register callback
                callback = input

                // Modes 4, 9 and 12 share FileSelectorActivity and differ by the MODE string OPEN,
                // DIR or SAVE. INIPATH is sent even when the path is null.
                val intent = Intent(context, FileSelectorActivity::class.java)
                intent.putExtra("MODE", "OPEN")
                intent.putExtra("INIPATH", input.path)
                if ( null != input.charset) {
                    intent.putExtra("CHARSET", input.charset)
                }

                return intent
            }
            5 -> {
                input as OpenDocumentParams
                // register callback
                callback = input

                return Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("*/*")
                    .putExtra("android.content.extra.SHOW_ADVANCED", true)
            }
            6 -> {
                input as OpenTreeParams
                callback = input

                // Mode 6 asks the primary storage volume for its open-document-tree Intent, so
                // browsing starts at that volume.
                val sm = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
                return sm.primaryStorageVolume.createOpenDocumentTreeIntent()
            }
            7 -> {
                input as PhraseContractParams
                callback = input

                val intent = Intent(context, AddPhraseActivity::class.java)
                // flagNew is always sent, while edit is sent only for a non-null index, after
                // converting it to Int.
                intent.putExtra("new", input.flagNew)
                if (null != input.index) {
                    intent.putExtra("edit", input.index.toInt())
                }
                return intent
            }
            8 -> {
                input as ColorPickerParams
                callback = input

                // Mode 8 forwards four style values to ColorPickerActivity under EXTRA_ keys.
                val intent = Intent(context, ColorPickerActivity::class.java)
                intent.putExtra("EXTRA_CHARACTER", input.character)
                intent.putExtra("EXTRA_SELECTION", input.selection)
                intent.putExtra("EXTRA_UNDERLINE", input.underline)
                intent.putExtra("EXTRA_THEME", input.theme)
                return intent
            }
            9 -> {
                input as PickDirectoryContractParams
                callback = input
                val intent = Intent(context, FileSelectorActivity::class.java)
                intent.putExtra("MODE", "DIR")
                intent.putExtra("INIPATH", input.path)
                return intent
            }
            10 -> {
                input as OpenImageParams
                callback = input
                return Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*")
            }
            11 -> {
                input as SpeechParams
                // register callback
                callback = input

                // Mode 11 starts speech recognition and asks for at most 10 candidate results.
                return Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10)
            }
            12 -> {
                input as SaveFileContractParams
                // register callback
                callback = input

                val intent = Intent(context, FileSelectorActivity::class.java)
                intent.putExtra("MODE", "SAVE")
                intent.putExtra("INIPATH", input.path)
                // CHARSET and LINEBREAK are each added only when non-null, so the selector sees
                // them as absent rather than null.
                if ( null != input.charset) {
                    intent.putExtra("CHARSET", input.charset)
                }
                if ( null != input.linebreak) {
                    intent.putExtra("LINEBREAK", input.linebreak)
                }
                return intent
            }
            else -> {
                // Any mode outside 0 to 12, negatives included, expects VtextContractParams and
                // launches the Intent it already carries, unchanged.
                input as VtextContractParams
                // register callback
                callback = input
                return input.intent
            }
        }
    }

    /**
     * Returns the result Intent's data URI when resultCode is RESULT_OK and data is non-null, and
     * null otherwise. For example, a cancelled picker returns RESULT_CANCELED, which gives null.
     * Every mode applies this rule.
     */
    fun getResultUri(resultCode: Int, data: Intent?): Uri? {
        when(mode) {
            2,5,6 -> {
                return if ( Activity.RESULT_OK == resultCode && null != data ) {
                    data.data
                } else {
                    null
                }
            }
            else -> {
                return if ( Activity.RESULT_OK == resultCode && null != data ) {
                    data.data
                } else {
                    null
                }
            }
        }
    }

    /**
     * Returns null unless resultCode is RESULT_OK. On success, data and its extras must be
     * present, or !! throws NullPointerException. Mode 3 reads replace_key, which may be null,
     * while every other mode requires DIRPATH to be present.
     */
    fun getResultPath(resultCode: Int, data: Intent?): String? {
        when(mode) {
            3 -> {
                return if ( Activity.RESULT_OK == resultCode ) {
                    data!!.extras!!.getString("replace_key")
                } else {
                    null
                }
            }
            else -> {
                return if ( Activity.RESULT_OK == resultCode ) {
                    data!!.extras!!.getString("DIRPATH")!!
                } else {
                    null
                }
            }
        }
    }

}
