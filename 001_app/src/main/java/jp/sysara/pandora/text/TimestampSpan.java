package jp.sysara.pandora.text;

import android.text.NoCopySpan;

/**
 * Span holding a long time value that is not copied along with its text.
 */
public final class TimestampSpan implements NoCopySpan {
    public long time;
}
