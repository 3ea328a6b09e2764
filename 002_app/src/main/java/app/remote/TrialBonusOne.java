/*
 * Offers three bonus checks on stored preferences. addTrialBonus adds 1 while now lies strictly
 * inside the 30 minutes after the "r" time. addPremiumBonus adds 1 once "p" differs from its
 * Long.MAX_VALUE default. addBonus adds 1 when either holds. ctx is unused in all three.
 */
package app.remote;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusOne {


    public static long addTrialBonus(Context ctx, long i) {
        long trialTime = JotaTextEditor.sPrefObufuscator.getLong("r", Long.valueOf(0));
        long now = System.currentTimeMillis();

        // 1800000 ms is 30 minutes. A stored time in the future and the 0 default both fall
        // outside the window, so r = now - 40 minutes leaves i unchanged.
        if (trialTime < now && now < trialTime + 1800000) {
            i = i + 1;
        }

        return i;
    }


    public static long addPremiumBonus(Context ctx, long i) {
        long premiumTime = JotaTextEditor.sPrefObufuscator.getLong("p", Long.valueOf(Long.MAX_VALUE));
        if (premiumTime != Long.MAX_VALUE) {
            i = i + 1;
        }
        return i;

    }


    public static long addBonus(Context ctx, long i) {
        long premiumTime = JotaTextEditor.sPrefObufuscator.getLong("p", Long.valueOf(Long.MAX_VALUE));


        long trialTime = JotaTextEditor.sPrefObufuscator.getLong("r", Long.valueOf(0));
        long now = System.currentTimeMillis();
        if (premiumTime == Long.MAX_VALUE) {
            if (trialTime >= now || now >= trialTime + 1800000) {
                return i;
            }
        }

        return i + 1;
    }
}
