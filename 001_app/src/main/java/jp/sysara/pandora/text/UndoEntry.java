package jp.sysara.pandora.text;

/**
 * Holds a cursor int and old and new text; UndoBuffer counts both texts' lengths toward its cap.
 */
public final class UndoEntry {
    public int cursor;
    public CharSequence newText;
    public CharSequence oldText;
}
