/*
 * Holds a static lock object, a static enabled flag that starts as true, and a SparseArray of
 * entries for each instance.
 */
package app.rescue;

import android.util.SparseArray;

import jp.sysara.pandora.text.SnapshotStore;

public final class SparseCache implements SnapshotStore {
    public static final Object LOCK = new Object();
    public static boolean enabled = true;
    public final SparseArray entries = new SparseArray<>();
}
