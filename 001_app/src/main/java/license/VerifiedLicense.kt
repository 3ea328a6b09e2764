/*
 * Holds the six '|'-separated fields that verifyLicense parses from a signed payload.
 */
package license

data class VerifiedLicense(var licenseState: Int, var nonce: Long, var packageId: String, var s1: String, var s2: String, var s3: String)
