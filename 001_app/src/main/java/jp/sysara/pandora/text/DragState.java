/*
 * Mutable drag record attached as a NoCopySpan, so it is not carried over when Android copies the
 * spanned text.
 */
package jp.sysara.pandora.text;

import android.text.NoCopySpan;
import android.view.GestureDetector;
import android.view.VelocityTracker;

public final class DragState implements NoCopySpan {
    public int anchor;
    public VelocityTracker velocityTracker;
    public float startY;
    public boolean dragging;
    public GestureDetector gestureHandler;
    public int offset;
    public float startX;
    public boolean moved;
}
