/*
 * Top-level functions that pass straight through to `CoroutineUtils`. A callback typed `(Nothing)
 * -> Unit` accepts a lambda of any parameter type, and the unchecked cast lets `CoroutineUtils`
 * hand it the launcher's result as `Any?`.
 */
package jp.sysara.pandora.text

import android.view.LayoutInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import app.editor.TextRowAdapter
import app.filepicker.contract.ContractParams

/**
 * The top-level names under which EditorFragment calls [CoroutineUtils.launchForResult] and
 * [CoroutineUtils.setupListDialog]. The callback gets the launcher's result, typed as it expects.
 */
@Suppress("UNCHECKED_CAST")
fun launchForResult(launcher: ActivityResultLauncher<ContractParams>, input: ContractParams, action: (Nothing) -> Unit) =
    CoroutineUtils.launchForResult(launcher, input, action as (Any?) -> Unit)

/**
 * Forwards its arguments unchanged; no cast is needed here.
 */
fun setupListDialog(builder: AlertDialog.Builder, layoutInflater: LayoutInflater, adapter: TextRowAdapter) =
    CoroutineUtils.setupListDialog(builder, layoutInflater, adapter)
