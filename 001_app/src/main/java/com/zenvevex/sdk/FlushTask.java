/*
 * Runnable whose run walks the pending logs of its ZenveVex$1 callback's sdk; when nothing is
 * pending, run finishes without doing anything.
 */
package com.zenvevex.sdk;

import app.support.FormatHelper;

import java.util.Iterator;

public final class FlushTask implements Runnable {
    public final ZenveVex$1 callback;

    public FlushTask(ZenveVex$1 callback, boolean flag, boolean otherFlag, String message, boolean lastFlag) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        Iterator localIterator = callback.sdk.pendingLogs.iterator();
        while (localIterator.hasNext()) {
            FormatHelper.checkNotNull(localIterator.next());
            throw null;
        }
    }
}
