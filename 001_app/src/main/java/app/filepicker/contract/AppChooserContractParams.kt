/*
 * Wraps the Intent that PickerContract mode 1 forwards to its chooser screen, with equality and
 * hashing based only on that Intent.
 */
package app.filepicker.contract

import android.content.Intent

class AppChooserContractParams(
    val targetIntent:Intent
) : ContractParams() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppChooserContractParams) return false

        if (targetIntent != other.targetIntent) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash comes solely from the wrapped Intent, so it stays consistent with equals
        // comparing just that field.
        return targetIntent.hashCode()
    }

    override fun toString(): String {
        return "AppChooserContractParams(targetIntent=$targetIntent)"
    }
}
