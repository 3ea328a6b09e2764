/*
 * Shows a long toast on the stored activity, then queues the stored runnable on the stored handler
 * to run three seconds later.
 */
package app.license;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

final class PiracyToastRunner implements Runnable {

	final Handler callerThreadHandler;

	final Runnable delayedLicenseCheckDeletePkg;

	final Activity activity;

	PiracyToastRunner(Activity activity, Handler handler, Runnable runnable) {
		this.activity=activity;
		this.callerThreadHandler=handler;
		this.delayedLicenseCheckDeletePkg=runnable;
	}

	@Override
	public final void run()
	{
		Toast.makeText(activity, "Detected a piracy...", Toast.LENGTH_LONG).show();
		callerThreadHandler.postDelayed(delayedLicenseCheckDeletePkg, 3000);
	}
}
