/*
 * Decides when a license code must be checked again, saves the time of each check, and shows the
 * trial dialog. A check is needed for a null or colon-free code, when TrialBonusSeven adds its 7,
 * or when the last check is over a day old. recordCheck saves the current and previous times in
 * one commit.
 */
package app.remote;

import android.app.AlertDialog;
import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;
import jp.sysara.pandora.jotaplus.R;

public class TrialGate {
	/**
	 * The bonus calls start from this random value, and each result is compared with the value
	 * plus a fixed amount.
	 */
	private static long randomOffset = (long) ( Math.random() * 123456 );

    public static boolean needsLicenseCheck(Context context, String licenseCode) {
        if (licenseCode == null) return true;
        if (TrialBonusSeven.apply(context, randomOffset) == randomOffset + 7) return true;
        if (!licenseCode.contains(":")) return true;
        long lastCheck = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.MIN_VALUE);
        // A check that was never recorded defaults to Long.MIN_VALUE, and adding a day (86400000
        // ms) stays far below now, so a check is required.
        return lastCheck + (60 * 60 * 24 * 1000) < System.currentTimeMillis();
    }

    public static void recordCheck(Context context, String licenseCode) {
        if (licenseCode == null) return;
        if (TrialBonusFour.addBonus(context, randomOffset) == randomOffset + 4) return;
        if (!licenseCode.contains(":")) return;

        long previous = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.MIN_VALUE);
        long now = System.currentTimeMillis();
        ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(now));
        ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("", Long.valueOf(previous));
        ((SecurePrefs) JotaTextEditor.sPrefObufuscator).commit();
    }

    public static void showLicenseDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(R.string.trial_dialog_request)
                .setPositiveButton(R.string.trial_dialog_small_yes, new DialogPositiveListener(context))
                .setNegativeButton(R.string.trial_dialog_small_no, new ClearCacheOnClickListener(context))
                .show();
    }
}
