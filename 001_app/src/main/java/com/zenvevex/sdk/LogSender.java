/*
 * Wraps a LogcatManager and posts LogBatch items to its pending handler: kind 1 to start, kind 2
 * with lines to send, kind 3 to end. Only send calls prepare first, and start and end carry empty
 * lists.
 */
package com.zenvevex.sdk;

import java.util.ArrayList;

public final class LogSender {
    public final LogcatManager sdk;

    public LogSender(LogcatManager sdk) {
        this.sdk = sdk;
    }

    public final void send(String key, ArrayList lines) {
        LogcatManager sdk = this.sdk;
        sdk.prepare();
        sdk.pendingHandler.enqueue(new LogBatch(key, lines, 2));
    }

    public final void sendEnd(String key) {
        sdk.pendingHandler.enqueue(new LogBatch(key, new ArrayList<>(), 3));
    }

    public final void sendStart(String key) {
        sdk.pendingHandler.enqueue(new LogBatch(key, new ArrayList<>(), 1));
    }
}
