/*
 * Holds a list of log strings with a position, and writes both into an Android Bundle. The list
 * goes under "log", and a text label for the position goes under "e.bundle-position".
 */
package com.zenvevex.sdk;

import android.os.Bundle;

import format.FormatHelper;
import payload.BundlePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class LogCursorState extends BundlePayload {

    public final ArrayList logs;
    public final int position;

    public int cursor;

    public LogCursorState(String publicKey, List logs, int pos) {
        super(publicKey);
        // Reuses the caller's list when it is already an ArrayList, so later changes to that list
        // show up here; any other List is copied into a new ArrayList.
        this.logs = logs instanceof ArrayList ? (ArrayList) logs : new ArrayList(logs);
        this.position = pos;
    }

    public final void saveState(Bundle outState) {
        outState.putStringArrayList("log", logs);
        String bundlePositionStr = null;

        switch (androidx.constraintlayout.solver.k_2.c(position)) {
            case 0: {
                bundlePositionStr = "beginning";
                break;
            }
            case 1: {
                bundlePositionStr = "content";
                break;
            }
            case 2: {
                bundlePositionStr = "termination";
                break;
            }
            // Only results 0, 1 and 2 get a label. Any other result throws before the position key
            // is written, though the log list has already been stored.
            default: {
                throw new IllegalStateException(String.format(Locale.US, "%s is not mapped", FormatHelper.describe(position)));
            }
        }

        outState.putString("e.bundle-position", bundlePositionStr);
    }
}
