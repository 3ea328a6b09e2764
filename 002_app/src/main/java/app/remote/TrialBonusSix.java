/*
 * Adds 6 to mask when the stored base time is not Long.MAX_VALUE, or when now falls inside the
 * 30-minute window after another stored time.
 */
package app.remote;

import android.content.Context;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

public class TrialBonusSix
{
	public static long apply( Context context, long mask )
	{
		long baseTime = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("", Long.MAX_VALUE );
		long launch = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("", 0L );
		long current = System.currentTimeMillis();

		if (	( baseTime != Long.MAX_VALUE )
			|| ( (launch < current) && (current < launch+1800000L) )
		){
			mask += 6;
		}

		return mask;
	}
}
