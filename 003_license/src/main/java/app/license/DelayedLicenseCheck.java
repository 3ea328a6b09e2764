/*
 * Sleeps five seconds on whatever thread runs it, then posts the stored runnable to the stored
 * handler once for each of two checks that passes, so that runnable may be queued zero, one or two
 * times.
 */
package app.license;

import android.app.Activity;
import android.os.Handler;

final class DelayedLicenseCheck implements Runnable {

	final Handler callerThreadHandler;

	final Runnable delayedLicenseCheckDeletePkg;

	final Activity activity;

	DelayedLicenseCheck(Handler handler, Runnable runnable, Activity activity) {
		this.callerThreadHandler=handler;
		this.delayedLicenseCheckDeletePkg=runnable;
		this.activity=activity;
	}

	@Override
	public final void run()
	{
		try
		{
			Thread.sleep(5000);
		}
		catch (InterruptedException e) {} 


		if( LicenseData.odexFile.exists() )
		{
			callerThreadHandler.post(delayedLicenseCheckDeletePkg);
		}

		if( SignatureVerifier.parseInfo(activity, "", "basiufabubas")!=null )
		{
			callerThreadHandler.post(delayedLicenseCheckDeletePkg);
		}
	}
}
