/*
 * Holds a replacement string and an optional component as contract parameters.
 */
package app.filepicker.contract

import android.content.ComponentName

data class MushroomContractParams(
    val replace: String,
    val component: ComponentName?
) : ContractParams()
