/*
 * Holds static data shared by the checks: two 32-byte arrays, a list of package names, a marker
 * file that starts null, and a buffer that starts null.
 */
package app.remote;

import java.io.File;

public class PiracyData {
    public static final byte[] keyBytesA = new byte[32];
    public static final byte[] keyBytesB = new byte[32];
    public static final String[] packageBlacklist = { "com.dimonvideo.luckypatcher", "com.forpda.lp", "com.android.vending.billing.InAppBillingService.LOCK" };
    public static File markerFile;
    public static byte[] keyBuffer = null;
}
