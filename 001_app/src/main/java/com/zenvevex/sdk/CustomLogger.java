/*
 * Starts a dedicated HandlerThread in the constructor and creates a LogQueueHandler on its looper
 * lazily, the first time ensureHandler runs, using two fields of settings. The service field is
 * volatile, so a value written on one thread is seen by the handler thread.
 */
package com.zenvevex.sdk;

import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.core.view.u_2;

import com.zenvevex.service.IZenveVexSdkService;

public final class CustomLogger {
    public final u_2 settings;
    public final HandlerThread thread;
    public LogQueueHandler handler;
    public volatile IZenveVexSdkService service;

    public CustomLogger(String packageName, u_2 settings) {
        // The check runs before the thread is created, so a rejected name leaves no thread
        // running.
        if (TextUtils.isEmpty(packageName)) {
            throw new IllegalArgumentException("packageName must be present");
        }
        this.settings = settings;
        this.thread = new HandlerThread("zenvevex-sdk-custom-log");
        this.thread.start();
    }

    public final void ensureHandler() {
        if (handler != null) {
            return;
        }
        synchronized (settings) {
            // Checking again under the lock means concurrent callers create only one handler.
            if (handler == null) {
                handler = new LogQueueHandler(thread.getLooper(), this, settings.a, settings.b);
            }
        }
    }
}
