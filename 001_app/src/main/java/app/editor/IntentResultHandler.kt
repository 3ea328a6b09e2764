/*
 * Result callback that, for a non-null intent, launches the activity's replace launcher with the
 * referenced package name and the intent's component, sending the outcome to ResultCallback with
 * code 0; a null intent does nothing.
 */
package app.editor

import android.content.Intent

import app.filepicker.contract.MushroomContractParams
import jp.sysara.pandora.text.CoroutineUtils

import kotlin.jvm.internal.Ref

class IntentResultHandler(private val host: EditorFragment, private val packageRef: Ref.ObjectRef<String>) : (Intent?) -> Unit {
                        override fun invoke(resultIntent: Intent?) {
                            resultIntent?.let {
                                // packageRef.element is read when the result arrives, not when the
                                // handler is built.
                                CoroutineUtils.launchForResult(host.activity.replaceLauncher, MushroomContractParams(packageRef.element, it.component), ResultCallback(host, 0))
                            }
                        }
}
