/*
 * Adds 6 to baseDays when the preference read through JotaTextEditor.sPrefObufuscator parses to a
 * value other than Long.MAX_VALUE, or when the current time lies between the stored time and 30
 * minutes after it. Otherwise baseDays is returned unchanged.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusSix {
    /**
     * 1800000 ms, the 30-minute window length.
     */
    static final long THRESHOLD_FOR_SUBSCRIPTION = 1800000;
    static final long DAY_OF_MONTH = 6;

    public static long applyBonus(Context ctx, long baseDays) {
        final String primaryKey = "";

        Long storedTimestamps = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(primaryKey, Long.MAX_VALUE);
        Long lastCheckTime = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(primaryKey, 0L);

        long systemTime = System.currentTimeMillis();
        // bonus if the first value is stored or now lies within the window after the second
        if (storedTimestamps != Long.MAX_VALUE || (lastCheckTime < systemTime && systemTime < (lastCheckTime + THRESHOLD_FOR_SUBSCRIPTION))) {
            return baseDays + DAY_OF_MONTH;
        }

        return baseDays;
    }
}
