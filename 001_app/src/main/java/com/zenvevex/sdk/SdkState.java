/*
 * Lifecycle contract for the SDK logger: connecting, enabling, checks by tag, taking over the
 * service, and disconnecting, plus a shared DISABLED instance.
 */
package com.zenvevex.sdk;

import com.zenvevex.service.IZenveVexSdkService;

public interface SdkState {
    void connect();
    void setEnabled(boolean enabled);
    boolean isEnabled();
    boolean isEnabledFor(String tag);
    void onConnected(IZenveVexSdkService service);
    void disconnect();

    com.google.android.material.shape.e_2 DISABLED = new com.google.android.material.shape.e_2(29, null);
}
