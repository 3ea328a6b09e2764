/*
 * Adds 4 to baseLimit when the stored preference holds a parseable value other than
 * Long.MAX_VALUE, or when the current time lies within half an hour after the stored time.
 * TrialReminder compares the result with its base plus 4 to tell which case applied.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusFour {
    /**
     * 30 minutes in milliseconds.
     */
    static final long RECENT_TIME_DIFF = 1800000;
    static final long CREDIT_FOUR = 4;

    public static long applyBonus(Context context, long baseLimit) {
        final String empty1 = "";
        Long limitStored = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(empty1, Long.MAX_VALUE);
        Long timeStored =  ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong(empty1, 0L);

        long deviceJuneinMillis = System.currentTimeMillis();

        // bonus if the first value is stored or now lies within the window after the second
        if (limitStored != Long.MAX_VALUE || (timeStored < deviceJuneinMillis && deviceJuneinMillis < (timeStored + RECENT_TIME_DIFF))) {
          return baseLimit + CREDIT_FOUR;
        }

        return baseLimit;
    }
}
