/*
 * Decides when to show the trial reminder dialog and records when it was shown, for device paths
 * that contain a colon. shouldPrompt returns true for a null or colon-free path, when
 * TrialBonusSeven reports its bonus, or when the stored time is over a day old. Unless
 * TrialBonusFour reports its bonus, recordPrompt stores the current time and the earlier value and
 * then commits.
 */
package app.license;

import android.app.AlertDialog;
import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;
import jp.sysara.pandora.jotaplus.R;

public class TrialReminder {

    /**
     * Random base for the bonus checks; only whether a result equals the base plus the bonus
     * matters.
     */
    private static long seedBonus4 = (long)(Math.random()*123456);

    public static void recordPrompt(Context context, String devPackage) {
        if (devPackage == null) {
            return;
        }
        if( TrialBonusFour.applyBonus(context, seedBonus4) == seedBonus4+4 )return;

        if (!devPackage.contains(":")) {
            return;
        }

        long dayOfPath = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.MIN_VALUE);
        long now = System.currentTimeMillis();
        ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).putLong("", now);
        ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).putLong("", dayOfPath);
        ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).commit();
    }

    public static boolean shouldPrompt(Context context, String device) {
        if (device == null) return true;

        if( TrialBonusSeven.applyBonus(context, seedBonus4) == seedBonus4+7 )return true;

        if (!device.contains(":")) {
            return true;
        }

        long dayOfMonth = ((ObfuscatedPrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.MIN_VALUE);

        long oneDay = 24*60*60*1000L;

        // With nothing stored, the default Long.MIN_VALUE plus one day is still far in the past,
        // so the check prompts.
        boolean ret = ( dayOfMonth + oneDay < System.currentTimeMillis() );

        return ret;
    }

    public static void showPromptDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.title_trial_remind)
                .setMessage(R.string.message_trial_remind)
                .setPositiveButton(R.string.button_visit_home, new ConfirmClickListener(context))
                .setNegativeButton(R.string.button_cancel, new CancelClickListener(context)).show();
    }


}
