package jp.sysara.pandora.text;

import android.widget.TextView;

/**
 * Caches a row's title TextView in its tag so recycled rows skip findViewById.
 */
public final class ViewHolder {
    public TextView titleView;
}
