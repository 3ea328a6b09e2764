/*
 * Forwards the two platform Conscrypt native calls that a serialized RSA key needs to
 * Robolectric's bundled Conscrypt by reflection. Each @Implementation static passes its arguments
 * unchanged to the static method of the same name in org.conscrypt.NativeCrypto and hands back
 * what that returns.
 */
package jp.sysara.pandora.jotaplus

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the device's native crypto under Robolectric (registered in robolectric.properties): Android's
 * platform Conscrypt (com.android.org.conscrypt) calls BoringSSL through JNI, which android-all doesn't bind. The
 * two calls that a serialized platform RSA key makes (StorageManager2's signed settings export) run on the
 * BoringSSL of the Conscrypt library that Robolectric ships (org.conscrypt, the same JNI calls).
 */
@Implements(className = "com.android.org.conscrypt.NativeCrypto", isInAndroidSdk = false)
class PlatformNativeCrypto {
    companion object {
        private val library = Class.forName("org.conscrypt.NativeCrypto")

        /**
         * Looks the target up by name alone on every call and takes the first match, so argument
         * types aren't compared. The receiver is null because the targets are static, and
         * isAccessible lets non-public ones be called. The result comes back as Any?, so callers
         * cast it.
         */
        private fun call(name: String, vararg args: Any?): Any? =
            library.declaredMethods.first { it.name == name }.apply { isAccessible = true }.invoke(null, *args)

        @JvmStatic @Implementation
        fun EVP_PKEY_new_RSA(n: ByteArray?, e: ByteArray?, d: ByteArray?, p: ByteArray?, q: ByteArray?,
                             dmp1: ByteArray?, dmq1: ByteArray?, iqmp: ByteArray?): Long =
            call("EVP_PKEY_new_RSA", n, e, d, p, q, dmp1, dmq1, iqmp) as Long

        @JvmStatic @Implementation
        fun EVP_PKEY_free(pkey: Long) {
            call("EVP_PKEY_free", pkey)
        }
    }
}
