/*
 * Collects log batches per key in a map guarded by synchronizing on that map and sends them
 * through the manager on this handler's thread. enqueue makes sure the key has a list and then
 * posts an append message. The append step adds the batch and drains the key if the manager's
 * service is set. A drain takes the key's whole list out of the map and calls send while it is not
 * empty. When send returns -1, the items are put back, a drain is posted to the front of the
 * queue, and the thread sleeps 600 ms.
 */
package com.zenvevex.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.Triple;

import java.util.HashMap;
import java.util.LinkedList;

public final class PendingLogHandler extends Handler {

    static final int MSG_DRAIN_ITEM = 32;
    static final int MSG_APPEND_ITEM = 48;

    public final LogcatManager sdk;
    public final HashMap<String, LinkedList<Triple>> pendingByKey;

    public PendingLogHandler(Looper looper, LogcatManager sdk) {
        super(looper);
        this.sdk = sdk;
        this.pendingByKey = new HashMap<>();
    }

    /**
     * Returns null when the key has no list, and drain treats that as nothing to do.
     */
    public final LinkedList<Triple> removePending(String key) {
        LinkedList<Triple> pendingItems = null;
        synchronized (pendingByKey) {
            pendingItems = pendingByKey.remove(key);
        }
        return pendingItems;
    }

    public final void clearAll() {
        synchronized (pendingByKey) {
            pendingByKey.clear();
        }
        // Both message types are removed for every key, not only for the keys that were cleared.
        removeMessages(MSG_DRAIN_ITEM);
        removeMessages(MSG_APPEND_ITEM);
    }


    public final void enqueue(LogBatch item) {
        synchronized (pendingByKey) {
            // The key's list is created before the message is posted so the append step finds it;
            // clearAll removes the message along with the list, so a cleared key drops its batch.
            if (!pendingByKey.containsKey((String) item.first)) {
                pendingByKey.put((String) item.first, new LinkedList<Triple>());
            }
        }
        sendMessage(obtainMessage(MSG_APPEND_ITEM, item));
    }

    public final void drain(String key) {
        LinkedList<Triple> items = removePending(key);
        if (items == null) return;

        while (!items.isEmpty()) {
            int sentCount = sdk.send(0, items);
            if (sentCount != -1) {
                continue;
            }
            // Batches appended during this drain went into a new list in the map. They are added
            // after the unsent items, so the items keep their arrival order when the key's list is
            // put back.
            synchronized (pendingByKey) {
                LinkedList<Triple> requeued = pendingByKey.remove(key);
                if (requeued != null) {
                    items.addAll(requeued);
                }
                pendingByKey.put(key, items);
            }
            try {
                // Retry later
                removeMessages(MSG_DRAIN_ITEM, key);
                sendMessageAtFrontOfQueue(obtainMessage(MSG_DRAIN_ITEM, key));
                Thread.sleep(600);
            } catch (InterruptedException ignore) {
            }
            break;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case MSG_DRAIN_ITEM:
            String key = (String) msg.obj;
            drain(key);
            break;

        case MSG_APPEND_ITEM:
            Triple item = (LogBatch) msg.obj;
            synchronized (pendingByKey) {
                LinkedList<Triple> items = pendingByKey.get((String) item.first);
                // A drain that ran after this batch was enqueued took the key's list; it is made again.
                if (items == null) {
                    items = new LinkedList<Triple>();
                    pendingByKey.put((String) item.first, items);
                }
                items.add(item);
            }
            if (sdk.service != null) {
                drain((String) item.first);
            }
            break;
        }
    }
}
