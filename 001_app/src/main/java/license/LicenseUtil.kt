/*
 * Verifies license payloads against an embedded RSA public key and parses them into
 * VerifiedLicense, and computes an HMAC of each signing certificate. verifyLicense returns null
 * for absent data, an empty signature or a failed SHA1withRSA check, then requires exactly six
 * '|'-separated fields. The signature property rereads the package's certificates on every access
 * and maps each through signatureHmac. The object also holds list, which is lateinit, and
 * saltBytes, a 32-byte array.
 */
package license

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.text.TextUtils
import android.util.Base64
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.SignatureException
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import jp.sysara.pandora.jotaplus.JotaTextEditor

object LicenseUtil
{

    // Reading this before anything assigns it throws UninitializedPropertyAccessException.
    lateinit var list: List<*>

    val saltBytes =
        byteArrayOf(
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0
        )

    /** signatureHmac of each certificate this app is signed with (TextSaver's tamper check). */
    @Suppress("DEPRECATION")
    val signature: List<ByteArray>
        get() {
            // The !! throws if sContext is still null, so this getter must not run before that
            // context is set.
            val context = JotaTextEditor.sContext!!
            // GET_SIGNATURES is deprecated, hence the suppression; nothing is cached, so each get
            // repeats the lookup and hashing.
            val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            return info.signatures!!.map { signatureHmac(it) }
        }

    // The certificate bytes are fed three times in a row, so the MAC equals one over the bytes
    // repeated thrice; the 32-byte result depends on both the certificate and the key built below.
    fun signatureHmac(signature: Signature): ByteArray {
        val message = signature.toByteArray()
        // The key embeds the signed decimal value of byte 0x100 (index 256), so an encoding
        // shorter than 257 bytes throws ArrayIndexOutOfBoundsException; a byte of -5 appends "-5".
        val secret = "nvuswuiohjaduios${message[0x100]}"
        val mac = Mac.getInstance("hmacSHA256").apply {
            init(SecretKeySpec(secret.toByteArray(Charsets.UTF_8), "hmacSHA256"))
            update(message)
            update(message)
            update(message)
        }
        return mac.doFinal()

    }

    fun verifyLicense(context: Context, signedData: String?, signature: String): VerifiedLicense? {


        // The strings "null" and "null " are rejected as well, treating a stringified null as
        // absent.
        if (signedData == null || signedData == "null " || signedData == "null") return null

        if (TextUtils.isEmpty(signature)) {
            return null
        }

        // A Base64-encoded X.509 SubjectPublicKeyInfo, parsed again on every call.
        val base64String ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAtZH7ROmJCnTdZDM24v4XtQqA6/+qMJf7YFF4CGY8CvA2D6aROeZTvaC4bGnGATDR8v5YUXCWCR7jLrOCX/VxcTJVT9n6QJpyUj4L1xhgZ9d1MmEjXcmRxvbnfCRIE32h+wAN+TRKsQLO4uEcs9Q/7sfGhxC4Ayyj82mq9gYo16wHx56tfuJr2366BRk2DFmN3MKQUfGUqud0jOCazdHH78EuKqxxVWhTOPKUa09pIuUpAH8dpalWQBLvAZKOVwFC95MFabh5nMN8yE7qrZkrs0E8rBSdtoc7TxvWieG54hpYg59a2ZC6IegvVZS8obTM9b93XyoHgADWo4+2ExfpEQIDAQAB"
        val PUBLIC_KEY: PublicKey

        try {
            val byteStr =
                Base64.decode(base64String, Base64.DEFAULT)
            val decodedKey = X509EncodedKeySpec(byteStr)
            val keyFactory = KeyFactory.getInstance("RSA")
            PUBLIC_KEY = keyFactory.generatePublic(decodedKey)
        } catch (e: NoSuchAlgorithmException) {
            // Key-loading failures propagate as unchecked exceptions, unlike the verification
            // failures below, which return null.
            throw RuntimeException(e)
        } catch (e: InvalidKeySpecException) {
            throw IllegalArgumentException(e)
        }

        try {
            val sig = java.security.Signature.getInstance("SHA1withRSA")
            sig.initVerify(PUBLIC_KEY)
            // The bytes checked are exactly the UTF-8 of signedData, so any change, even in
            // whitespace, changes the outcome.
            sig.update(signedData.toByteArray(Charsets.UTF_8))
            if (!sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
                return null
            }
        } catch (_: NoSuchAlgorithmException) {
            return null
        } catch (_: InvalidKeyException) {
            return null
        } catch (_: SignatureException) {
            return null
        }

        // Example: "0|42|pkg|a|b|c" gives six fields; one more '|' anywhere, even inside the last
        // field, gives seven and returns null.
        val splitted = signedData.split('|')
        if (splitted.size != 6) {
            return null
        }
        // These defaults remain if parsing fails; because both parses share one try, a non-numeric
        // state also leaves the nonce at 12432, while a bad nonce alone keeps the parsed state.
        var licenseState = -999
        var nonce = 12432L
        try {
            licenseState = splitted[0].toInt()
            nonce = splitted[1].toLong()
        } catch (_: Exception) {
        }
        return VerifiedLicense(
            licenseState = licenseState,
            nonce = nonce,
            packageId = splitted[2],
            s1 = splitted[3],
            s2 = splitted[4],
            s3 = splitted[5]
        )
    }
}
