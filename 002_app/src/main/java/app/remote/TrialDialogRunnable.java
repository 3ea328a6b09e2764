/*
 * Shows a trial-ended dialog on the activity of the LicenseCheckTask that posted it. Its only
 * button hands control to a TrialDialogListener, which receives this runnable.
 */
package app.remote;

import android.app.AlertDialog;

import jp.sysara.pandora.jotaplus.R;

class TrialDialogRunnable implements Runnable {

    final LicenseCheckTask checkTask;

    TrialDialogRunnable(LicenseCheckTask task) {
        checkTask = task;
    }

    @Override
    public void run() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(checkTask.activity);
        builder.setMessage(R.string.trial_ended_message);
        builder.setTitle(R.string.trial_ended_title);
        // Not cancelable, so the back key cannot dismiss it and the exit button is the only way
        // out.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.exit_app, new TrialDialogListener(this));
        builder.show();
    }
}
