package com.zenvevex.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class SdkInfo {
    public final String packageName;
    public final boolean hasMetaData;
    public final int sdkVersion;

    public SdkInfo(Context context) {
        String packageName = context.getPackageName();
        this.packageName = packageName;

        PackageManager pm = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = pm.getApplicationInfo(
                    context.getPackageName(),
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        // A missing package leaves appInfo null, which gives no metadata and version 0. When the
        // package is found, an absent version key or no meta-data at all also reads as 0.
        if (appInfo == null) {
            this.hasMetaData = false;
            this.sdkVersion = 0;
        } else {
            this.hasMetaData = true;
            this.sdkVersion = appInfo.metaData == null ? 0 : appInfo.metaData.getInt("com.zenvevex.sdk.version", 0);
        }
    }
}
