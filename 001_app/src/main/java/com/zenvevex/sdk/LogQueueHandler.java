/*
 * Handler that queues log entries on the logger's thread, up to a fixed capacity, and flushes them
 * while the logger's service is present. An enqueue message adds an entry under the overflow rule
 * set by mode. During a flush without a service, the entry goes back to the head, a flush message
 * is posted to the front of the queue, and the thread sleeps 600 ms, which repeats until the
 * service appears.
 */
package com.zenvevex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.support.FormatHelper;

import java.util.LinkedList;

public final class LogQueueHandler extends Handler {

    private static final int MSG_FLUSH = 48;
    private static final int MSG_ENQUEUE = 256;
    public final CustomLogger logger;
    public final LinkedList queue;
    public final int mode;
    public final int capacity;

    public LogQueueHandler(Looper looper, CustomLogger logger, int mode, int capacity) {
        super(looper);
        this.logger = logger;
        this.mode = mode;
        this.capacity = capacity;
        this.queue = new LinkedList<>();
    }

    public final void flushQueue() {
        if (!queue.isEmpty()) {
            Object entry = queue.poll();
            FormatHelper.checkNotNull(entry);

            if (logger.service != null) {
                throw null;
            }
            queue.addFirst(entry);
            try {
                // Removing first leaves at most one flush message waiting, so retries do not pile
                // up.
                removeMessages(MSG_FLUSH);
                sendMessageAtFrontOfQueue(obtainMessage(MSG_FLUSH));
                Thread.sleep(600L);
            } catch (InterruptedException ignore) {
            }
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_FLUSH:
            flushQueue();
            break;
        case MSG_ENQUEUE:
            FormatHelper.checkNotNull(msg.obj);
            {
                boolean shouldRefuse = true;
                // mode 2 drops the oldest entry instead of refusing the new one
                if (mode == 2) {
                    shouldRefuse = false;
                }
                // Example with capacity 3 and a full queue: mode 2 polls once, bringing the size
                // to 2, and the new entry is then added. Any other mode returns and the new entry
                // is lost.
                while (queue.size() >= capacity) {
                    if (shouldRefuse) {
                        return;
                    } else {
                        queue.poll();
                    }
                }
            }
            queue.addLast(msg.obj);
            if (logger.service != null) {
                flushQueue();
            }
            break;
        }
    }
}
