// Stand-in: the product's list of accepted licence hashes is not part of these sources and
// can't be had. The list is empty, so CoroutineUtils.checkLicense() accepts no stored key.
package contracts

object AllowedHashes {
    @JvmField
    val hashes: Set<String> = emptySet()
}
