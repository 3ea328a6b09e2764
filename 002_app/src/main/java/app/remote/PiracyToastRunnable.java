/*
 * Shows a long toast on the activity, then posts the callback to the handler three seconds later,
 * so the message is visible before the callback runs.
 */
package app.remote;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

final class PiracyToastRunnable implements Runnable {
    final Activity activity;
    final Handler handler;
    final Runnable callback;

    PiracyToastRunnable(Activity activity, Handler handler, Runnable callback) {
        this.activity = activity;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // The literal 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(activity, "Detected a piracy...", 1).show();
        handler.postDelayed(callback, 3000L);
    }
}
