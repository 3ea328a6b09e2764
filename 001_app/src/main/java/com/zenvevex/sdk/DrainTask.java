/*
 * Runnable holding a ZenveVex$1 callback; run iterates the pending log set of that callback's sdk,
 * and an empty set makes it return at once.
 */
package com.zenvevex.sdk;

import app.support.FormatHelper;

import java.util.Iterator;

public final class DrainTask implements Runnable {
    public final ZenveVex$1 callback;

    public DrainTask(ZenveVex$1 callback, int code, String message, int extra) {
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
