/*
 * Returns baseVal plus 7 in two cases: when the stored preference read through
 * JotaTextEditor.sPrefObufuscator parses to anything but Long.MAX_VALUE, or when the current time
 * is inside the window after the stored time. Otherwise baseVal is returned unchanged.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusSeven {
    /**
     * 1800000 ms, so the window closes 30 minutes later.
     */
    static final long EXPIRE_MILLIS = 1800000;
    static final long BONUS = 7;

    public static long applyBonus(Context ctxA, long baseVal) {
        final String prefEmptyKey = "";

        Long limitLow = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(prefEmptyKey, Long.MAX_VALUE);
        Long expirationTime = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(prefEmptyKey, 0L);

        long epochTimeMs = System.currentTimeMillis();

        // bonus if the first value is stored or now lies within the window after the second
        if (limitLow != Long.MAX_VALUE || (expirationTime < epochTimeMs && epochTimeMs < (expirationTime + EXPIRE_MILLIS))) {
          return baseVal + BONUS;
        }

        return baseVal;
    }
}
