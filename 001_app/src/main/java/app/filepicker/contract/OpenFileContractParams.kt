/*
 * Holds an optional path and an optional charset name as contract parameters.
 */
package app.filepicker.contract

data class OpenFileContractParams(
    val path: String?,
    val charset: String?
) : ContractParams()
