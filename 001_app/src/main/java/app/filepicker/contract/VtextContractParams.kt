/*
 * Wraps an Intent as the only value of this ContractParams subtype.
 */
package app.filepicker.contract

import android.content.Intent

data class VtextContractParams(
    val intent: Intent
) : ContractParams()
