/*
 * Holds an optional path as the parameters of a directory-pick contract.
 */
package app.filepicker.contract

data class PickDirectoryContractParams(
    val path: String?
) : ContractParams()
