package jp.sysara.pandora.text;

import android.text.NoCopySpan;

/**
 * Boolean flag attachable as a span that is not copied along with its text.
 */
public final class NoCopyFlag implements NoCopySpan {
    public boolean enabled;
    public NoCopyFlag() {
    }
}
