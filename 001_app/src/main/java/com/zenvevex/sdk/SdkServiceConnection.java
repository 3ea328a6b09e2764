/*
 * Connection callbacks that link the bound service to the sdk. On connect, the service interface
 * is stored and the sdk's callback is registered with the package name and a Bundle of the boot
 * flag, the metadata flag, the expected author and the SDK version. On disconnect, the service is
 * cleared on both the sdk and its custom logger, waiting flush messages are dropped, and the
 * logger is disconnected.
 */
package com.zenvevex.sdk;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvevex.service.IZenveVexSdkService;

public final class SdkServiceConnection implements ServiceConnection {
    public final ZenveVexSdk sdk;
    public final boolean bootStart;

    public SdkServiceConnection(ZenveVexSdk sdk, boolean bootStart) {
        this.sdk = sdk;
        this.bootStart = bootStart;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        IZenveVexSdkService sdkService = IZenveVexSdkService.Stub.asInterface(service);
        ZenveVexSdk sdk = this.sdk;
        sdk.service = sdkService;

        Bundle results = new Bundle();
        results.putBoolean("isBoot", bootStart);
        SdkInfo info = sdk.info;
        results.putBoolean("canLogCat", info.hasMetaData);
        results.putString("expectedAuthor", sdk.expectedAuthor);
        results.putInt("sdkVersion", info.sdkVersion);

        try {
            // A RemoteException is ignored here, so the stored service reference stays even though
            // registration did not go through.
            sdk.service.h0(sdk.callback,
                    info.packageName,
                    results);
        } catch (RemoteException ignore) {
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        ZenveVexSdk sdk = this.sdk;
        sdk.service = null;
        CustomLogger customLogger = sdk.customLogger;
        // ensureHandler runs first because the handler may not exist yet. 48 is LogQueueHandler's
        // flush message, so removing it stops its retry loop once the service is gone.
        customLogger.ensureHandler();
        customLogger.handler.removeMessages(48);
        customLogger.service = null;
        this.sdk.logger.disconnect();
    }
}
