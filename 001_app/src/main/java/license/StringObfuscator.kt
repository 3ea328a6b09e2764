package license

import android.util.Base64
import kotlin.experimental.xor

/**
 * An obfuscator for strings stored in an insecure storage.
 */
class StringObfuscator(private val seed: String, private val salt: ByteArray) : Obfuscator {

    fun obfuscate(original: String): String {
        // Header is prepended as an integrity check
        val utf8Bytes = "sdhuioacnbgauiobgreuiwoaoegbunu-1|$original".toByteArray(Charsets.UTF_8)
        val data = ByteArray(salt.size + utf8Bytes.size + salt.size)
        salt.copyInto(data, 0, 0, salt.size)
        utf8Bytes.copyInto(data, salt.size, 0, utf8Bytes.size)
        salt.copyInto(data, salt.size + utf8Bytes.size, 0, salt.size)

        // Chaining: byte i is XORed with plaintext byte i-1, or 0x75 for i=0, so decoding must run
        // from the first byte; with a 4-byte seed, byte 5 uses seed byte 1.
        var lastByte = 0x75.toByte()
        for (i in data.indices) {
            val original = data[i]
            data[i] = lastByte xor ((seed.toByteArray(Charsets.UTF_8)[i % seed.toByteArray(Charsets.UTF_8).size]) xor data[i])
            lastByte = original
        }

        return Base64.encode(data, Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

    /**
     * Reverses [obfuscate]; returns null when the integrity header is missing.
     */
    fun unobfuscate(obfuscated: String): String? {
        val data = Base64.decode(obfuscated, Base64.DEFAULT)
        val seedBytes = seed.toByteArray(Charsets.UTF_8)

        var lastByte = 0x75.toByte()
        for (i in data.indices) {
            // data[i] becomes plaintext byte i, which is also the chain value for byte i+1.
            lastByte = lastByte xor (data[i] xor seedBytes[i % seedBytes.size])
            data[i] = lastByte
        }

        // Skips the leading and the trailing salt
        val payloadLength = data.size - salt.size - salt.size
        val payload = ByteArray(payloadLength)
        System.arraycopy(data, salt.size, payload, 0, payloadLength)
        val result = String(payload, Charsets.UTF_8)
        // 34 is the header's length, so only the original text is returned.
        return if (result.startsWith("sdhuioacnbgauiobgreuiwoaoegbunu-1|")) result.substring(34) else null
    }

}
