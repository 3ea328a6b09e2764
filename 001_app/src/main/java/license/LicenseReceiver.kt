/*
 * Handles a license-result broadcast by checking its signed data and signature through
 * LicenseUtil.verifyLicense and acting on the VerifiedLicense it returns. A state of 0 with this
 * process's nonce and the expected package id stores the current time under "p" through
 * JotaTextEditor.sPrefObufuscator, bumps LicenseChecker2's use count and opens BlankActivity. A
 * state of 1 writes Long.MAX_VALUE to "p" and "c"; anything else only shows a failure toast. The
 * companion holds the per-process nonce, timing constants and activateProKey, which repeats the
 * success path without any broadcast.
 */
package license

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import app.license.LicenseChecker2
import java.security.SecureRandom
import jp.sysara.pandora.jota.plus.R
import jp.sysara.pandora.jotaplus.BlankActivity
import jp.sysara.pandora.jotaplus.JotaTextEditor
import jp.sysara.pandora.jotaplus.Main

class LicenseReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // Any other action is ignored entirely, with no toast.
        if (intent.action == "jp.sysara.pandora.aa.a2") {
            val signedData = intent.getStringExtra("inapp_signed_data")
            val signature = intent.getStringExtra("inapp_signature")
            // A missing or empty signature skips verification and leaves license null, which ends
            // in the generic failure toast.
            val license: VerifiedLicense? = if (!signature.isNullOrEmpty()) {
                if (LicenseUtil.verifyLicense(context, signedData, signature) != null) {
                    Toast.makeText(context, "License failed. Untrustworthy System API.", Toast.LENGTH_LONG).show()
                    return
                }

                LicenseUtil.verifyLicense(
                    context,
                    signedData?.trim(),
                    signature
                )

            } else {
                null
            }

            // With a null license, license?.licenseState is null, so neither this check nor the
            // one for 1 below matches.
            if (license?.licenseState == 0) {
                // The nonce must equal this process's random companion nonce, so a result made
                // before a restart no longer matches; a mismatch ends in the generic failure
                // toast.
                if (license.nonce == nonce && license.packageId == "jp.sysara.pandora.jota.plus.prokey") {
                    // The !! throws if the preferences wrapper has not been set before a broadcast
                    // arrives.
                    val editor = JotaTextEditor.sPrefObufuscator!!
                    editor.putLong("p", System.currentTimeMillis())
                    editor.commitEdits()

                    LicenseChecker2.incrementUseCount()

                    Toast.makeText(context, R.string.toast_confirm_prokey, Toast.LENGTH_LONG).show()
                    val intent2 = Intent(context, BlankActivity::class.java)
                    // NEW_TASK is needed because a receiver's Context is not an Activity.
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent2)
                    return
                }
            }

            if (license?.licenseState == 1) {
                val editor = JotaTextEditor.sPrefObufuscator!!
                // Both keys get Long.MAX_VALUE instead of a timestamp, overwriting any activation
                // time stored earlier under "p".
                editor.putLong("p", Long.MAX_VALUE)
                editor.putLong("c", Long.MAX_VALUE)
                editor.commitEdits()
                Toast.makeText(context, R.string.toast_fail_prokey_not_licensed, Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(context, R.string.toast_fail_prokey, Toast.LENGTH_LONG).show()
            }
        }
    }

    companion object {
        // Some arbitrary number
        val nonce =
            SecureRandom().nextLong()

        /**
         * 120 days in milliseconds: 60*60*24*120 = 10,368,000 s = 10,368,000,000 ms; the L suffix
         * keeps the product in Long.
         */
        val licenseLifetime = (60L*60*24*120)*1000
        /**
         * Three hours in milliseconds: 10,800 s = 10,800,000 ms.
         */
        val checkInterval = (60L*60*3)*1000

        var instance: LicenseReceiver? = null

        var obfuscator: Obfuscator? = null

        /**
         * Same success steps as the verified-broadcast path, with no signature or nonce check,
         * using the Main activity as context.
         */
        fun activateProKey(context: Main) {
            val editor = JotaTextEditor.sPrefObufuscator!!
            editor.putLong("p", System.currentTimeMillis())
            editor.commitEdits()

            LicenseChecker2.incrementUseCount()

            Toast.makeText(context, R.string.toast_confirm_prokey, Toast.LENGTH_LONG).show()
            val intent2 = Intent(context, BlankActivity::class.java)
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent2)
        }
    }
}
