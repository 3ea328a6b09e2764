/*
 * Adds two to the input under the same purchase-or-trial rule as
 * UnlockBonus.addIfPurchasedOrTrial, otherwise returns it unchanged.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class UnlockBonusDouble {

	public static long addDoubleBonus(Context context, long input) {

		long purchaseLicense = ((PrefObfuscator) JotaTextEditor.sPrefObufuscator).getLong(
				"", Long.valueOf(Long.MAX_VALUE));
		long trialStart = ((PrefObfuscator) JotaTextEditor.sPrefObufuscator).getLong(
				"", Long.valueOf(0L));
		long now = System.currentTimeMillis();
		// && binds tighter than ||, so the two time bounds form a single trial term.
		if( purchaseLicense != Long.MAX_VALUE
				|| trialStart < now && now < (trialStart + ((1000*60*30))) )
		{
			input = input + 2;
		}

		return input;
	}
}
