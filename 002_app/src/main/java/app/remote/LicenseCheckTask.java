/*
 * Runs a background license check. After a five-second pause it posts the caller's callback to the
 * handler in three cases: a marker file exists, a signature lookup succeeds, or a recheck of the
 * stored time stamp returns nonzero. It posts a trial-ended dialog when the clock is past a fixed
 * threshold and LicenseHelper.isPremium returns true. Several checks can post the same callback,
 * so it may run more than once per pass.
 */
package app.remote;

import android.app.Activity;
import android.os.Handler;

import jp.sysara.pandora.jotaplus.JotaTextEditor;

final class LicenseCheckTask implements Runnable {
    final Handler handler;
    final Runnable callback;
    final Activity activity;

    LicenseCheckTask(Handler handler, Runnable callback, Activity activity) {
        this.handler = handler;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // An interrupt is swallowed, so an interrupted sleep only shortens the delay.
            Thread.sleep(5000L);
        } catch (InterruptedException localInterruptedException) {
        }

        // PiracyData.markerFile must be assigned before run, because it starts out null.
        if (PiracyData.markerFile.exists()) {
            handler.post(callback);
        }

        if (SignatureVerifier.findSignature(activity, "hfisuhuiohiou", "basiufabubas") != null) {
            this.handler.post(this.callback);
        }

        // The stored value defaults to 0, so the first run always rechecks: now is far past 0 plus
        // two days.
        long t = ((SecurePrefs) JotaTextEditor.sPrefObufuscator).getLong("t", Long.valueOf(0));
        long now = System.currentTimeMillis();
        // recheck when the stored time is in the future or older than two days
        if ((now < t) || (now > t + 172800000L)) {
            int r = ActivityChecker.checkActivity(activity);
            if (r != 0) {
                handler.post(callback);
            } else {
                ((SecurePrefs) JotaTextEditor.sPrefObufuscator).putLong("t", Long.valueOf(System.currentTimeMillis())).commit();
            }
        }

        if (now > 1514379079064L && LicenseHelper.isPremium()) {
            // The dialog reads the activity back from this task through its checkTask field.
            handler.post(new TrialDialogRunnable(this));
        }
    }
}
