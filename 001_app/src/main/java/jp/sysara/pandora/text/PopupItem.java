package jp.sysara.pandora.text;

/**
 * Immutable pair of a menu title and an index.
 */
public final class PopupItem {
    public final String title;
    public final int index;

    public PopupItem(String s, int i) {
        title = s;
        index = i;
    }
}
