/*
 * Dialog click listener that acts on one SnapshotModel's file. The constructor's argument order
 * picks the mode: (file, activity) gives 1 and (activity, file) gives 0. Mode 0 sends an intent
 * restricted to one package that carries the file's absolute path; any other mode deletes the file
 * and reloads the activity's list.
 */
package app.rescue;

import android.content.DialogInterface;
import android.content.Intent;

import jp.sysara.pandora.rescuecenter.RescueCenterActivity;

/**
 * Unified click listener for rescue operations
 * mode: 0 = Open file, 1 = Delete file
 */
public final class RescueClickListener implements
        DialogInterface.OnClickListener {
    public final int mode;
    public final SnapshotModel file;
    public final RescueCenterActivity activity;

    public RescueClickListener(SnapshotModel file,
            RescueCenterActivity activity) {
        this.mode = 1;
        this.file = file;
        this.activity = activity;
    }

    public RescueClickListener(RescueCenterActivity activity,
            SnapshotModel file) {
        this.mode = 0;
        this.activity = activity;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0: // Open file
            Intent intent = new Intent("jp.sysara.pandora.jota.OPEN_FILE");
            intent.setPackage("jp.sysara.pandora.jota.plus");
            intent.putExtra("jp.sysara.pandora.jota.EXTRA_FILEPATH",
                    file.file.getAbsolutePath());
            // If no activity in that package handles the action, startActivity throws
            // ActivityNotFoundException, and nothing here catches it.
            activity.startActivity(intent);
            break;
        default: // Delete file
            // The list is reloaded whatever delete returns.
            file.file.delete();
            activity.reloadList();
            break;
        }
    }
}
