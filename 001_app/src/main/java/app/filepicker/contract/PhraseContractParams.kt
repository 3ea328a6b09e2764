/*
 * Holds flagNew and an optional index as this contract's parameters.
 */
package app.filepicker.contract

data class PhraseContractParams(
    val flagNew: Boolean,
    val index: Int?,
) : ContractParams()
