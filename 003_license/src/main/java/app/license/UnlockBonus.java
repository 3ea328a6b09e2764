/*
 * Each method returns its input plus a bonus of one when the stored unlock state allows it,
 * otherwise the input unchanged. The purchase value counts when it differs from its Long.MAX_VALUE
 * default. The trial counts while the current time is within thirty minutes after a stored start.
 * Values are read through the preference object held in JotaTextEditor.sPrefObufuscator.
 */
package app.license;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class UnlockBonus {

	public static long addIfPurchased(Context context, long input) {

		long purchaseLicense = ((PrefObfuscator) JotaTextEditor.sPrefObufuscator).getLong(
				"", Long.valueOf(Long.MAX_VALUE)).longValue();
		if( purchaseLicense != Long.MAX_VALUE )
		{
			input = input + 1;
		}
		return input;
	}
	public static long addIfPurchasedOrTrial(Context context, long input) {

		long purchaseLicense = ((PrefObfuscator) JotaTextEditor.sPrefObufuscator).getLong(
				"", Long.valueOf(Long.MAX_VALUE));
		long trialStart = ((PrefObfuscator) JotaTextEditor.sPrefObufuscator).getLong(
				"", Long.valueOf(0L));
		long now = System.currentTimeMillis();
		boolean purchased = false;
		if( purchaseLicense != Long.MAX_VALUE )
		{
			purchased = true;
		}else
		if( trialStart < now && now < (trialStart + ((1000*60*30))) )
		{
			purchased = true;
		}

		if( purchased )
		{
			input = input + 1;
		}

		return input;
	}
	public static long addIfInTrial(Context context, long input) {

		long trialStart = ((PrefObfuscator) JotaTextEditor.sPrefObufuscator).getLong(
				"", Long.valueOf(0L));
		long now = System.currentTimeMillis();
		if( trialStart < now && now < (trialStart + ((1000*60*30))) )
		{
			input = input + 1;
		}

		return input;
	}
}
