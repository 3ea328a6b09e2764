package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusThree {
    static final long RECENT_TIME_DIFF = 1800000;
    static final long BONUS = 3;

    public static long applyBonus(Context context, long currentLimit) {
        final String field3 = "";
        Long daysLeftMin = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(field3, Long.MAX_VALUE);
        Long daysLeftMax = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(field3, 0L);

        long now = System.currentTimeMillis();
        // bonus if the first value is stored or now lies within the window after the second
        if (daysLeftMin != Long.MAX_VALUE || (daysLeftMax < now && now < (daysLeftMax + RECENT_TIME_DIFF))) {
            return currentLimit + BONUS;
        }

        return currentLimit;
    }
}
