/*
 * Returns i + 5 when "p" holds anything but its Long.MAX_VALUE default, or when now lies strictly
 * inside the 30 minutes after the "r" time. Otherwise it returns i unchanged. For example, "r" set
 * ten minutes ago gives i + 5. ctx is unused.
 */
package app.remote;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusFive {


    public static long addBonus(Context ctx, long i) {
        long premiumTime = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("p", Long.valueOf(Long.MAX_VALUE));


        long trialTime = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("r", Long.valueOf(0));
        long now = System.currentTimeMillis();
        if (premiumTime == Long.MAX_VALUE) {
            if (trialTime >= now || now >= trialTime + 1800000) {
                return i;
            }
        }

        return i + 5;
    }
}
