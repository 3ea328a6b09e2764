/*
 * Adds 8 to a count when one stored value exists, or when the current time falls within 30 minutes
 * after a stored first time.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonus {

    public static long addTrialBonus(Context context, long count) {

        // The Long.MAX_VALUE default marks oldTime as absent.
        long oldTime = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.MAX_VALUE);
        long firstTime = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong("", 0L);

        long currentTime = System.currentTimeMillis();
        // Bonus applies when a stored value exists or within 30 minutes after firstTime.
        if (oldTime != Long.MAX_VALUE || firstTime < currentTime && currentTime < 1800000L + firstTime) {
            count += 8;
        }
        return count;
    }
}
