/*
 * Returns baseLimit plus 5 in two cases: when the preference read through
 * JotaTextEditor.sPrefObufuscator holds a parseable value other than Long.MAX_VALUE, or when now
 * falls inside the window after the stored time. Otherwise baseLimit is returned unchanged.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusFive {
    /**
     * 1800000 ms is 30 minutes.
     */
    static final long TIME_WINDOW_MILLIS = 1800000;
    static final long PLUS_BONUS = 5;

    public static long applyBonus(Context context, long baseLimit) {
        final String keySuffix = "";

        Long numSampleMin = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(keySuffix, Long.MAX_VALUE);
        Long numSampleMax = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(keySuffix, 0L);
        long nowMillis = System.currentTimeMillis();

        // bonus if the first value is stored or now lies within the window after the second
        if (numSampleMin != Long.MAX_VALUE || (numSampleMax < nowMillis && nowMillis < (numSampleMax + TIME_WINDOW_MILLIS))) {
            return baseLimit + PLUS_BONUS;
        }

        return baseLimit;
    }
}
