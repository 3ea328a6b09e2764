package jp.sysara.pandora.text;

/**
 * Callback interface notified with a single int each time a position changes.
 */
public interface PositionListener {

    public abstract void onPositionChanged(int i);
}
