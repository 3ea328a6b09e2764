/*
 * Sets up the SDK for one context. It builds either a LogcatManager or the DISABLED state,
 * depending on whether metadata was found, creates the custom logger, and registers a receiver for
 * the service-started action. When the host environment reports the service as available, it binds
 * to the service with an intent limited to one package. Otherwise it turns the logger off,
 * releases the ready latch and posts a follow-up task.
 */
package com.zenvevex.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import androidx.core.view.u_2;

import app.common.DispatchingReceiver;
import app.support.ReceiverCompat;

import com.zenvevex.service.IZenveVexSdkService;
import com.zenvevex.service.IZenveVexSdkServiceCallback;

import java.util.HashSet;
import java.util.concurrent.CountDownLatch;

public final class ZenveVexSdk {

    public static ZenveVexSdk instance;

    public final Context context;
    public final HostEnvironment environment;
    public final SdkInfo info;
    public final Handler handler;
    public final SdkState logger;
    public final CustomLogger customLogger;
    public final HashSet pendingLogs;
    public final CountDownLatch readyLatch;
    public final String expectedAuthor;

    public IZenveVexSdkService service;

    public final IZenveVexSdkServiceCallback callback = new ZenveVex$1(this);

    public ZenveVexSdk(Context context, u_2 settings, SdkInfo info) {
        this.context = context;
        this.environment = new HostEnvironment(context);
        this.info = info;
        // new Handler() binds to the looper of the thread running this constructor; that thread
        // must have a looper, or the call throws.
        this.handler = new Handler();
        this.logger = info.hasMetaData
                ? new LogcatManager(info.packageName)
                : SdkState.DISABLED;
        this.customLogger = new CustomLogger(info.packageName, settings);
        this.pendingLogs = new HashSet<>();
        this.expectedAuthor = null;

        IntentFilter filter = new IntentFilter("com.zenvevex.action.ServiceStarted");
        DispatchingReceiver receiver = new DispatchingReceiver(this, 3);
        // On API 33 and above registration goes through ReceiverCompat; earlier levels call
        // registerReceiver directly.
        if (Build.VERSION.SDK_INT >= 33) {
            ReceiverCompat.register(context, receiver, filter);
        } else {
            context.registerReceiver(receiver, filter);
        }

        // The latch is counted down here only in the branch without a service; the bind branch
        // leaves it at 1.
        readyLatch = new CountDownLatch(1);
        if (environment.serviceAvailable) {
            Intent intent = new Intent(IZenveVexSdkService.class.getName());
            intent.setPackage("com.zenvevex");

            context.bindService(
                    intent,
                    new SdkServiceConnection(this, true),
                    Context.BIND_AUTO_CREATE);
        } else {
            logger.setEnabled(false);
            readyLatch.countDown();

            handler.post(new androidx.activity.i_2(this, 17));
        }
    }
}
