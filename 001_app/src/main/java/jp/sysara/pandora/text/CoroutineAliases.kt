package jp.sysara.pandora.text

import androidx.activity.result.ActivityResultLauncher
import app.filepicker.contract.ContractParams
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

/** The names some settings listeners use for CoroutineUtils' launch helpers. */
object AsyncUtils {
    fun launchForResult(launcher: ActivityResultLauncher<ContractParams>, input: ContractParams, action: (Any?) -> Unit) =
        CoroutineUtils.launchForResult(launcher, input, action)

    fun launchTask(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Unit, flags: Int = 3) =
        CoroutineUtils.launch(scope, context, block, flags)
}

object LauncherUtils {
    fun launch(launcher: ActivityResultLauncher<ContractParams>, input: ContractParams, action: (Any?) -> Unit) =
        CoroutineUtils.launchForResult(launcher, input, action)
}
