/*
 * Holds a file name as the only value of this ContractParams subtype.
 */
package app.filepicker.contract

data class CreateSafContractParams(
    val filename: String
) : ContractParams()
