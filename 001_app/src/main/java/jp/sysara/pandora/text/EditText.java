/*
 * Extends the platform `EditText` with a document model, an edit history and editor drawing. Every
 * text change passes through `UndoWatcher`. It records an undo entry (merging typing runs), sets
 * the changed flag and queues auto-indent or bracket closing. It also restarts two debounced
 * runnables: the highlight-and-counter refresh after 200 ms and the kind-0 `SnapshotRunnable`
 * after 5 s. Function-key strings from the toolbar, Ctrl shortcuts and volume keys all end in
 * `runFunction` or `move`, which edit the `Editable` or move the `Selection` directly. `onDraw`
 * paints the wallpaper under the text, then line numbers, marks, ruled lines, the counter box and
 * the status line over it, in padding reserved on top of base padding captured at first use.
 */
package jp.sysara.pandora.text;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.NoCopySpan;
import android.text.TextUtils;
import android.text.style.TabStopSpan;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.BracketSpan;
import app.editor.Counts;
import app.editor.Cursors;
import app.editor.HighlightRule;
import app.editor.HyperlinkSpan;
import app.editor.KeywordManager;
import app.editor.KeywordSpan;
import config.AppFlags;
import jp.sysara.pandora.jotaplus.EditorPager;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The editor view of one tab: the document's file name, charset and line break, the changed flag,
 * undo and redo ({@link UndoBuffer}), the toolbar function keys ({@link #insertText(String)}), keyword
 * highlighting ({@link KeywordManager}), line numbers, the counters ({@link CounterPainter}) and the status line.
 */
public class EditText extends android.widget.EditText {

    // Document
    private String filename;
    private String candidateFilename;
    private String displayName;
    private String charset = "utf-8";
    /** 0 = CR, 1 = LF, 2 = CRLF (the LineBreak array). */
    private int linebreak = 1;
    /**
     * Set by `UndoWatcher` on every non-empty change, `setText` included, so code that loads a
     * document must clear it afterwards, as `reset()` does.
     */
    private boolean changed;
    private long lastModified;
    private long lastAutosave;
    /** 0 = viewer. */
    private int editMode = 1;

    // Undo
    private UndoBuffer undoBuffer;
    /**
     * Receives the entries popped by `undo()`; `redo()` replays them back onto `undoBuffer`, and
     * any new edit empties it.
     */
    private UndoBuffer redoBuffer;
    /**
     * True only while `replay()` edits the text, so the watcher doesn't record the replay as a new
     * entry.
     */
    private boolean undoing;
    /**
     * True while `setText` runs: the watcher still sets `changed` but records no entry, and
     * `setText` clears both buffers afterwards.
     */
    private boolean settingText;
    /**
     * The text about to be replaced, captured in `beforeTextChanged` and stored as the entry's
     * `oldText` in `onTextChanged` of the same change.
     */
    private String pendingOldText;

    // Listeners
    private ChangeWatcher changeWatcher;
    private ActionListener fabModeListener;
    private ActionHandler shortcutListener;
    private SnapshotStore snapshotHandler;
    private SnapshotRunnable deferredAction;
    private SnapshotRunnable snapshotAction;
    private GestureDetector gestureDetector;

    // Input
    public int extraInputFlags;
    /**
     * These bits are cleared from the input type when `autoCapitalize` is off (see
     * `onCreateInputConnection`).
     */
    public int inputFlagsMask = TextInputConfig.inputFlagsMask;
    private boolean autoCapitalize;
    private boolean autoIndent;
    private boolean autoCloseBrackets;
    private boolean shiftLock;
    private boolean selecting;
    private boolean useVolumeKey;
    private Map<Integer, String> shortcutSettings;
    private String nameDirectIntent;
    private boolean updatesEnabled = true;
    /**
     * Offset just after a typed line break, where `afterTextChanged` copies the previous line's
     * indent; -1 when nothing is pending.
     */
    private int pendingIndent = -1;
    /**
     * Offset just after a typed opening bracket, where `afterTextChanged` inserts its closing
     * partner; -1 when nothing is pending.
     */
    private int pendingClose = -1;

    // Appearance
    public Bitmap wallpaper;
    public boolean wallpaperFromResource;
    /**
     * The wrap width is `wrapWidth` times the width of this string in the text paint; null or
     * empty falls back to "m".
     */
    public String wrapUnit = "m";
    public int wrapWidth;
    private String tabWidthUnit = "m";
    private int tabWidth;
    /**
     * Width from the last measure spec, read by `getCompoundPaddingRight` while the text is laid
     * out.
     */
    private int measuredWidth;
    public boolean compatMode;
    public boolean showFullWidthSpace;
    private boolean showLineNumbers;
    private boolean logicalLineNumber;
    private boolean showUnderline;
    private boolean showTab;
    private int underlineColor;
    private float lineNumberTextSize;
    /**
     * Padding before line numbers or the status line add room; -1 until first captured, so
     * repeated setting changes start from the same base.
     */
    private int basePaddingLeft = -1;
    private int basePaddingBottom = -1;
    private boolean navigationDevice;
    private boolean dontUseSoftkeyWithHardkey;
    private boolean forceScroll;
    private boolean ctrlPreIme;
    private boolean enableSwitchTabByFlick;
    private String rubyMode;
    private boolean dontMoveOffScreenCursor;
    private Paint linePaint;

    // Counters and status line
    public boolean firstCounterShown;
    public boolean secondCounterShown;
    public boolean thirdCounterShown;
    /** The View settings' COUNTER_LOCATION "bottom": the counter box sits at the bottom right. */
    public boolean countersAtBottom;
    public PositionDisplayMode positionMode = PositionDisplayMode.NONE;
    public Counts lineInfo;
    public Cursors cursorInfo;
    public long lastUpdateMillis;
    private CounterPainter counterPainter;
    /**
     * Order: file name, charset, line break, insert mode, selection length, clock, battery, as
     * passed to `setStatusBar` and read by `drawStatusLine`.
     */
    private boolean[] statusItems = new boolean[7];

    private KeywordManager keywordHighlightSet;

    public EditText(Context context) {
        this(context, null);
    }

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        undoBuffer = new UndoBuffer();
        redoBuffer = new UndoBuffer();
        changeWatcher = new ChangeWatcher();
        deferredAction = new SnapshotRunnable(this, 1);
        snapshotAction = new SnapshotRunnable(this, 0);
        // Registered for the view's whole life; `setDocumentChangedListener` adds the change
        // watcher later.
        addTextChangedListener(new UndoWatcher());
        gestureDetector = new GestureDetector(context, new FlickListener());
    }

    // ---- document state ----

    public String getFilename() { return filename; }
    public void setFilename(String s) { filename = s; }
    public String getCandidateFilename() { return candidateFilename; }
    public void setCandidateFilename(String s) { candidateFilename = s; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String s) { displayName = s; }
    public String getCharset() { return charset; }
    public void setCharset(String s) { charset = s; }
    public int getLinebreak() { return linebreak; }
    public void setLinebreak(int i) { linebreak = i; }
    public long getLastModified() { return lastModified; }
    public void setLastModified(long l) { lastModified = l; }
    public long getLastAutosave() { return lastAutosave; }
    public void setLastAutosave(long l) { lastAutosave = l; }
    public int getEditMode() { return editMode; }

    public boolean isChanged() { return changed; }

    /** Clearing the flag lets the next change refresh the tab titles again. */
    public void setChanged(boolean b) {
        changed = b;
        if (!b && changeWatcher != null) changeWatcher.initialized = false;
    }

    /** Empties the editor for another document: no text, no undo history, unchanged. */
    public void reset(boolean focus) {
        boolean could = canUndo();
        // An empty editor is left alone, so that no change event marks it changed.
        if (length() > 0) setText("");
        undoBuffer.clear();
        redoBuffer.clear();
        setChanged(false);
        scrollTo(0, 0);
        // Clearing the history can change the undo button, so the listener is told only when undo
        // was possible before.
        if (could) notifyFabMode();
        if (focus) requestFocus();
    }

    public Editable getBuffer() { return getText(); }
    public Editable getMText() { return getText(); }

    public KeywordManager getKeywordHighlightSet() {
        if (keywordHighlightSet == null) keywordHighlightSet = new KeywordManager(getContext());
        return keywordHighlightSet;
    }

    public SnapshotStore getSnapshotHandler() { return snapshotHandler; }
    public void setOnSnapshotListener(SnapshotStore s) { snapshotHandler = s; }
    /** Registers the first-change watcher (see {@link ChangeWatcher}); editors without one, such as the search fields, have none. */
    public void setDocumentChangedListener(TextOwner owner) {
        // Adding the watcher only once keeps it from getting each change twice; later calls just
        // swap the owner.
        if (!changeWatcher.isOwnerSet()) addTextChangedListener(changeWatcher);
        changeWatcher.setOwner(owner);
    }
    public void setOnChangeFabModeListener(ActionListener l) { fabModeListener = l; }
    public void setShortcutListener(ActionHandler l) { shortcutListener = l; }
    public void addTextWatcher(TextWatcher w) { addTextChangedListener(w); }

    /** Kind 1 of {@link SnapshotRunnable}: refresh the counters and the highlighting after a pause. */
    public static void runDeferredAction(EditText e) {
        e.applyHighlight();
        // Highlighting runs on the calling thread. The counts are refreshed in a coroutine on the
        // app scope, and only when some counter flag is set.
        if (e.counterPainter().countActiveFlags() > 0) {
            TimestampInvalidator inv = new TimestampInvalidator(e);
            BuildersKt.launch(AppFlags.INSTANCE.getAppScope(), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, cont) -> inv.invalidateWithTimestamp(cont));
        }
    }

    /** Loading a whole text is not an edit: it clears the undo history. */
    @Override
    public void setText(CharSequence text, BufferType type) {
        boolean could = canUndo();
        // Suppresses undo recording for the whole load; the `finally` resets the flag even when
        // the superclass throws.
        settingText = true;
        try {
            super.setText(text, type);
        } finally {
            settingText = false;
        }
        // The superclass constructor can call `setText` before the buffers are assigned, so the
        // history and tab-stop work is skipped then.
        if (undoBuffer != null) {
            undoBuffer.clear();
            redoBuffer.clear();
            if (could) notifyFabMode();
            // The tab stops are spans on the old text, so the new text needs them set again.
            applyTabStops();
        }
    }

    // ---- undo / redo ----

    public boolean canUndo() { return undoBuffer != null && undoBuffer.canUndo(); }
    /**
     * `canUndo` on the redo buffer only asks whether it holds an entry.
     */
    public boolean canRedo() { return redoBuffer != null && redoBuffer.canUndo(); }

    public boolean undo() { return replay(undoBuffer, redoBuffer, true); }
    public boolean redo() { return replay(redoBuffer, undoBuffer, false); }

    private boolean replay(UndoBuffer from, UndoBuffer to, boolean back) {
        boolean could = canUndo();
        // An empty buffer makes undo or redo a no-op that returns false.
        UndoEntry e = from.pop();
        if (e == null) return false;
        // Undo removes `newText` and puts `oldText` back; redo does the reverse. For an entry at
        // cursor 5 with `oldText` "ab" and `newText` "xyz", undo replaces 5..8 with "ab" and
        // leaves the cursor at 7; redo replaces 5..7 with "xyz" and puts it at 8.
        CharSequence remove = back ? e.newText : e.oldText;
        CharSequence insert = back ? e.oldText : e.newText;
        Editable text = getText();
        // Clamped so that an entry reaching past the current end doesn't ask for an out-of-range
        // replace.
        int end = Math.min(text.length(), e.cursor + remove.length());
        undoing = true;
        try {
            text.replace(e.cursor, end, insert);
        } finally {
            undoing = false;
        }
        to.push(e);
        Selection.setSelection(text, e.cursor + insert.length());
        // The FAB listener hears only when undo availability flips.
        if (could != canUndo()) notifyFabMode();
        return true;
    }

    private void notifyFabMode() {
        if (fabModeListener != null) fabModeListener.onChangeFabMode();
    }

    /** Records edits for undo, keeps the changed flag and schedules the deferred refresh. */
    private final class UndoWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            pendingOldText = s.subSequence(start, start + count).toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A change that neither removes nor inserts anything is ignored. Every other change,
            // even one from `setText` or a replay, marks the document changed.
            if (undoBuffer == null || before == 0 && count == 0) return;
            changed = true;
            if (!settingText && !undoing) {
                String newText = s.subSequence(start, start + count).toString();
                boolean could = canUndo();
                ArrayList<UndoEntry> entries = undoBuffer.entries;
                UndoEntry last = entries.isEmpty() ? null : entries.get(entries.size() - 1);
                // Typing runs join into one entry until a line break.
                if (last != null && before == 0 && last.oldText.length() == 0 && count == 1
                        && last.cursor + last.newText.length() == start && newText.charAt(0) != '\n'
                        && last.newText.charAt(last.newText.length() - 1) != '\n') {
                    // Example: an entry at 7 with `newText` "abc" and a typed "d" at 10 (7 + 3)
                    // becomes one entry "abcd". A typed line break, or a run that already ends in
                    // one, starts a new entry instead.
                    undoBuffer.pop();
                    last.newText = last.newText.toString() + newText;
                    undoBuffer.push(last);
                } else {
                    UndoEntry e = new UndoEntry();
                    e.cursor = start;
                    // `oldText` is whatever `beforeTextChanged` saw in the replaced range, and is
                    // empty for a plain insert.
                    e.oldText = pendingOldText;
                    e.newText = newText;
                    undoBuffer.push(e);
                }
                // A new edit ends the redo branch.
                redoBuffer.clear();
                if (could != canUndo()) notifyFabMode();
                // Only a single inserted character triggers auto-indent or bracket closing; pastes
                // and multi-character inserts don't.
                if (before == 0 && count == 1) {
                    char c = s.charAt(start);
                    if (c == '\n' && autoIndent) pendingIndent = start + 1;
                    if (autoCloseBrackets && getKeywordHighlightSet().getOpenBrackets().indexOf(c) >= 0) pendingClose = start + 1;
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (undoBuffer == null) return;
            if (pendingIndent >= 0) {
                int at = pendingIndent;
                // Cleared before inserting, because the insert re-enters this watcher.
                pendingIndent = -1;
                // Walks back from the line break to the start of its line, then forward over
                // spaces, tabs and ideographic spaces. Enter after "  foo" inserts "  " at the new
                // line's start; a line with no leading blanks inserts nothing.
                int lineStart = at - 1;
                while (lineStart > 0 && s.charAt(lineStart - 1) != '\n') lineStart--;
                int i = lineStart;
                while (i < at - 1 && (s.charAt(i) == ' ' || s.charAt(i) == '\t' || s.charAt(i) == '\u3000')) i++;
                // The length check skips the insert when `at` no longer lies within the text.
                if (i > lineStart && at <= s.length()) s.insert(at, s.subSequence(lineStart, i).toString());
            }
            if (pendingClose >= 0) {
                int at = pendingClose;
                pendingClose = -1;
                KeywordManager k = getKeywordHighlightSet();
                // The character before `at` must still be an opening bracket; its index in the
                // open list picks the closing bracket at the same index.
                int b = at <= s.length() ? k.getOpenBrackets().indexOf(s.charAt(at - 1)) : -1;
                if (b >= 0) {
                    s.insert(at, String.valueOf(k.getCloseBrackets().charAt(b)));
                    // The cursor stays between the pair.
                    Selection.setSelection(s, at);
                }
            }
            scheduleRefresh();
            // Removing before posting restarts the 5 s timer on every edit, so the snapshot runs
            // only after typing pauses.
            removeCallbacks(snapshotAction);
            postDelayed(snapshotAction, 5000);
        }
    }

    private void scheduleRefresh() {
        // Selection and scroll callbacks can arrive from the superclass constructor before
        // `deferredAction` is set.
        if (deferredAction == null) return;
        // Restarting the 200 ms timer collapses a burst of edits, cursor moves and scrolls into
        // one refresh.
        removeCallbacks(deferredAction);
        postDelayed(deferredAction, 200);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        scheduleRefresh();
    }

    /** Newly shown lines get their highlighting. */
    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
        scheduleRefresh();
    }

    // ---- text commands ----

    /**
     * Inserts {@code s} over the selection. The cursor goes to offset {@code pos} inside s (a phrase's
     * %|% mark, PhraseMenuHandler), or after s when pos is -1.
     */
    public void insertText(int pos, String s) {
        Editable text = getText();
        // The selection ends may be -1 or in either order; the smaller clamped one is the start.
        int a = Math.max(Math.min(getSelectionStart(), getSelectionEnd()), 0);
        int b = Math.max(Math.max(getSelectionStart(), getSelectionEnd()), 0);
        text.replace(a, b, s);
        // `pos` is capped at the length of `s` and the offset at the text's: inserting "foo()"
        // with `pos` 4 over a selection starting at 10 puts the cursor at 14.
        if (pos >= 0) setSelection(Math.min(a + Math.min(pos, s.length()), text.length()));
    }

    /**
     * Runs a toolbar or action-button function key ("UNDO:", "PARENTHESIS:", ...). Keys the editor
     * doesn't handle go to the shortcut listener; text that is no key is inserted.
     */
    public void insertText(String key) {
        // Order: the editor's own keys, then the shortcut listener, then literal text; an
        // unhandled string ending in ':' is dropped.
        if (key == null || runFunction(key)) return;
        if (shortcutListener != null && shortcutListener.onFunctionKey(key)) return;
        if (!key.endsWith(":")) insertText(-1, key);
    }

    private boolean runFunction(String key) {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        Layout layout = getLayout();
        switch (key) {
            case "NONE:": return true;
            case "SELECT_ALL:": selectAll(); return true;
            case "UNDO:": undo(); return true;
            case "REDO:": redo(); return true;
            case "COPY:": return onTextContextMenuItem(android.R.id.copy);
            case "CUT:": return onTextContextMenuItem(android.R.id.cut);
            case "PASTE:": return onTextContextMenuItem(android.R.id.paste);
            case "ENTER:": insertText(-1, "\n"); return true;
            case "TAB:": insertText(-1, "\t"); return true;
            case "DEL:":
                // With a selection both deletes remove it; otherwise they remove one character
                // before or after the cursor, and nothing at the text's edge.
                if (start != end) text.delete(start, end);
                else if (start > 0) text.delete(start - 1, start);
                return true;
            case "FORWARD_DEL:":
                if (start != end) text.delete(start, end);
                else if (start < text.length()) text.delete(start, start + 1);
                return true;
            case "KILLLINE:": {
                int eol = indexOfLineEnd(text, start);
                // Deletes to the end of the line. At the end of a line it deletes the line break
                // itself, joining the next line on.
                text.delete(start, eol == start && eol < text.length() ? eol + 1 : eol);
                return true;
            }
            case "CENTERING:": centerSelection(true); return true;
            case "CONTEXTMENU:": {
                // A text view fills its context menu only when it is opened at a point: the cursor's.
                if (layout == null) return false;
                int line = layout.getLineForOffset(end);
                showContextMenu(getTotalPaddingLeft() - getScrollX() + layout.getPrimaryHorizontal(end),
                        getTotalPaddingTop() - getScrollY() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f);
                return true;
            }
            // Turning selection mode off collapses the selection to its moving end.
            case "SELECT:": selecting = !selecting; if (!selecting) Selection.setSelection(text, getSelectionEnd()); return true;
            case "SELECT_WORD:": {
                // Grows both ways over letters and digits from the selection start; between two
                // non-letters it selects nothing.
                int a = start, b = start;
                while (a > 0 && Character.isLetterOrDigit(text.charAt(a - 1))) a--;
                while (b < text.length() && Character.isLetterOrDigit(text.charAt(b))) b++;
                Selection.setSelection(text, a, b);
                return true;
            }
            case "SELECT_LINE:":
                // Runs from the start of the first line to just past the line break ending the
                // last one; the min covers a last line that has no break.
                Selection.setSelection(text, indexOfLineStart(text, start), Math.min(text.length(), indexOfLineEnd(text, end) + 1));
                return true;
            case "SELECT_BLOCK:": {
                // The paragraph around the cursor, between blank lines.
                String s = text.toString();
                // `lastIndexOf` from `start - 1` finds a blank line before the cursor, and the
                // paragraph starts after its two breaks. The first break of the following blank
                // line is included. With none found, the text's start or end is used.
                int a = s.lastIndexOf("\n\n", Math.max(0, start - 1));
                int b = s.indexOf("\n\n", end);
                Selection.setSelection(text, a < 0 ? 0 : a + 2, b < 0 ? s.length() : b + 1);
                return true;
            }
            case "CURSOR_LEFT:": return move(layout, 0);
            case "CURSOR_RIGHT:": return move(layout, 1);
            case "CURSOR_UP:": return move(layout, 2);
            case "CURSOR_DOWN:": return move(layout, 3);
            case "HOME:": return move(layout, 4);
            case "END:": return move(layout, 5);
            case "PAGE_UP:": return movePage(layout, -1);
            case "PAGE_DOWN:": return movePage(layout, 1);
            case "TOP:": moveTo(0); return true;
            case "BOTTOM:": moveTo(text.length()); return true;
            case "PARENTHESIS:": return surround("(", ")");
            case "CURLY:": return surround("{", "}");
            case "BRACKETS:": return surround("[", "]");
            case "XMLBRACE:": return surround("<", " />");
            case "CCOMMENT:": return surround("/*", "*/");
            case "DOUBLEQUOTE:": return surround("\"", "\"");
            case "SINGLEQUOTE:": return surround("'", "'");
            case "KAGIKAKKO:": return surround("\u300c", "\u300d");
            case "NIJUKAGI:": return surround("\u300e", "\u300f");
            case "DOTS:": return surround("\u300a\u300a", "\u300b\u300b");
            case "RUBY:": {
                // |base《reading》: the cursor lands between the ruby brackets.
                text.replace(start, end, "|" + text.subSequence(start, end) + "\u300a\u300b");
                // Example: selecting "ab" at 3..5 gives "|ab《》" at 3..8 with the cursor at 7.
                Selection.setSelection(text, end + 2);
                return true;
            }
            default: return false;
        }
    }

    private boolean surround(String open, String close) {
        Editable text = getText();
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        text.replace(start, end, open + text.subSequence(start, end) + close);
        // The cursor lands after the wrapped text, before `close`: "x" at 4..5 with "(" and ")"
        // becomes "(x)" with the cursor at 6. An empty selection leaves the cursor between the
        // pair.
        Selection.setSelection(text, end + open.length());
        return true;
    }

    private static int indexOfLineStart(CharSequence s, int pos) {
        while (pos > 0 && s.charAt(pos - 1) != '\n') pos--;
        return pos;
    }

    /**
     * Returns the offset of the line break itself, or the text length on the last line.
     */
    private static int indexOfLineEnd(CharSequence s, int pos) {
        while (pos < s.length() && s.charAt(pos) != '\n') pos++;
        return pos;
    }

    /** Cursor moves; in selection mode (SELECT: or shift lock) they extend the selection. */
    private boolean move(Layout layout, int how) {
        if (layout == null) return false;
        Spannable text = getText();
        // `SELECT:` mode or shift lock turns each move into an extension of the selection.
        boolean extend = selecting || shiftLock;
        switch (how) {
            // Left and right step one character through `TextUtils`, which keeps surrogate pairs
            // together; `moveTo` does their scrolling.
            case 0: moveTo(TextUtils.getOffsetBefore(text, Selection.getSelectionEnd(text))); return true;
            case 1: moveTo(TextUtils.getOffsetAfter(text, Selection.getSelectionEnd(text))); return true;
            case 2: if (extend) Selection.extendUp(text, layout); else Selection.moveUp(text, layout); break;
            case 3: if (extend) Selection.extendDown(text, layout); else Selection.moveDown(text, layout); break;
            case 4: if (extend) Selection.extendToLeftEdge(text, layout); else Selection.moveToLeftEdge(text, layout); break;
            default: if (extend) Selection.extendToRightEdge(text, layout); else Selection.moveToRightEdge(text, layout); break;
        }
        bringPointIntoView(getSelectionEnd());
        return true;
    }

    private boolean movePage(Layout layout, int direction) {
        if (layout == null) return false;
        int end = getSelectionEnd();
        int line = layout.getLineForOffset(end);
        // A page is the visible height in lines, at least 1: 1000 px with 100 px of vertical
        // padding and 50 px lines gives 18.
        int page = Math.max(1, (getHeight() - getTotalPaddingTop() - getTotalPaddingBottom()) / Math.max(1, getLineHeight()));
        int target = Math.max(0, Math.min(layout.getLineCount() - 1, line + direction * page));
        // The target line is clamped to the text and keeps the cursor's horizontal position.
        moveTo(layout.getOffsetForHorizontal(target, layout.getPrimaryHorizontal(end)));
        return true;
    }

    private void moveTo(int offset) {
        if (selecting || shiftLock) Selection.extendSelection(getText(), offset);
        else Selection.setSelection(getText(), offset);
        bringPointIntoView(offset);
    }

    /** 45 = show the selection (a search match); other ids go to the shortcut listener. */
    public boolean doCommand(int id) {
        if (id == 45) {
            scrollToCursor(0);
            return true;
        }
        // Only a `KeyActionListener` takes forwarded ids; any other listener, or none, gives
        // false.
        return shortcutListener instanceof KeyActionListener && ((KeyActionListener) shortcutListener).onForwardKey(id);
    }

    /** Closes the selection mode and the text action popup. */
    public void dismissPopups() {
        selecting = false;
        clearComposingText();
    }

    /** Off during large replace-alls: edits are batched and the refresh waits until it is on again. */
    public void setUpdatesEnabled(boolean b) {
        // Equal states return early, so `beginBatchEdit` and `endBatchEdit` always come in pairs.
        if (b == updatesEnabled) return;
        updatesEnabled = b;
        if (b) {
            endBatchEdit();
            // The full refresh reruns highlighting and counters once for the whole batch.
            refreshText(true);
        } else {
            beginBatchEdit();
        }
    }

    public void refreshText(boolean full) {
        if (full) runDeferredAction(this);
        invalidate();
    }

    // ---- scrolling and keyboard ----

    public void scrollToCursor(int margin) {
        // Posted so that the scroll uses the layout after any pending text change.
        post(() -> bringPointIntoView(Math.max(0, getSelectionEnd())));
    }

    public void bringCursorIntoView(int margin) { scrollToCursor(margin); }

    public void adjustScroll(int margin) { scrollToCursor(margin); }

    /** Scrolls so that the cursor line is in the middle of the view. */
    public void centerSelection(boolean b) {
        post(() -> {
            Layout layout = getLayout();
            if (layout == null) return;
            int line = layout.getLineForOffset(Math.max(0, getSelectionStart()));
            // Puts the line's top half the visible height below the scroll top, clamped to 0 and
            // the last scroll position: line top 2000 in an 800 px view with no padding scrolls to
            // 1600.
            int y = layout.getLineTop(line) - (getHeight() - getTotalPaddingTop()) / 2;
            int max = Math.max(0, layout.getHeight() - getHeight() + getTotalPaddingTop() + getTotalPaddingBottom());
            scrollTo(getScrollX(), Math.max(0, Math.min(y, max)));
        });
    }

    public void setKeyboardVisible(boolean visible) {
        InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null) return;
        if (visible) im.showSoftInput(this, 0);
        else im.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // Without auto-capitalize, the bits in `inputFlagsMask` are cleared from the input type.
        if (!autoCapitalize) outAttrs.inputType &= ~inputFlagsMask;
        // Bit 16 of `extraInputFlags` keeps suggestions and bit 32 keeps the fullscreen extract
        // UI; when a bit is unset, the matching flags are turned off.
        if ((extraInputFlags & 16) == 0) outAttrs.inputType |= InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
        if ((extraInputFlags & 32) == 0) outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_FULLSCREEN | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        return ic;
    }

    /** Volume keys move the cursor up and down; Ctrl+key runs the function key assigned to it. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (useVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            // Volume up moves the cursor a line up and volume down a line down; with no layout
            // this returns false.
            return move(getLayout(), keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 2 : 3);
        }
        // A Ctrl shortcut that runs consumes the key before the default handling.
        return runShortcut(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    /** With ctrlPreIme, Ctrl+key shortcuts run before the input method sees the key. */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Runs only on key down; every other event takes the normal path.
        if (ctrlPreIme && event.getAction() == KeyEvent.ACTION_DOWN && runShortcut(keyCode, event)) return true;
        return super.onKeyPreIme(keyCode, event);
    }

    private boolean runShortcut(int keyCode, KeyEvent event) {
        // Only keys held with Ctrl and mapped to a function other than "NONE:" run. The function
        // goes through `insertText(String)`, so a mapping that is no key inserts its text.
        if (!event.isCtrlPressed() || shortcutSettings == null) return false;
        String function = shortcutSettings.get(keyCode);
        if (function == null || "NONE:".equals(function)) return false;
        insertText(function);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The up event of a volume key is consumed as well, so it never reaches the default
        // handling.
        if (useVolumeKey && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass always gets the event, so normal touch handling goes on. The detector
        // sees events only when switching tabs by flick is on.
        boolean flung = enableSwitchTabByFlick && gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || flung;
    }

    /** A fast horizontal flick shows the neighbouring tab (see {@link EditorPager#flick}). */
    private final class FlickListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * A flick counts only at 2000 px/s or more horizontally and at least twice its vertical
         * speed: `vx` -2500 with `vy` 800 shows the next tab (1), and `vx` 2500 shows the previous
         * one (-1).
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
            // Without word wrap, horizontal flings scroll the text instead.
            if (!(getParent() instanceof EditorPager) || horizontallyScrolling
                    || Math.abs(vx) < 2 * Math.abs(vy) || Math.abs(vx) < 2000) {
                return false;
            }
            ((EditorPager) getParent()).flick(EditText.this, vx < 0 ? 1 : -1);
            return true;
        }
    }

    private boolean horizontallyScrolling;

    @Override
    public void setHorizontallyScrolling(boolean whether) {
        // Mirrors the value, because the flick and wrap-padding code read it.
        horizontallyScrolling = whether;
        super.setHorizontallyScrolling(whether);
    }

    public boolean getHorizontallyScrolling() { return horizontallyScrolling; }

    // ---- settings ----

    public void setAutoCapitalize(boolean b) { autoCapitalize = b; }
    public void setNameDirectIntent(String s) { nameDirectIntent = s; }
    public void setAutoIndent(boolean b) { autoIndent = b; }
    public boolean getAutoCloseBrackets() { return autoCloseBrackets; }
    public void setAutoCloseBrackets(boolean b) { autoCloseBrackets = b; }
    public void setShiftLock(boolean b) { shiftLock = b; }
    public void setUseVolumeKey(boolean b) { useVolumeKey = b; }
    public void setShortcutSettings(Map<Integer, String> m) { shortcutSettings = m; }
    public void setNavigationDevice(boolean b) { navigationDevice = b; }
    public void setDontUseSoftkeyWithHardkey(boolean b) { dontUseSoftkeyWithHardkey = b; }
    public void setForceScroll(boolean b) { forceScroll = b; }
    public void setCtrlPreIme(boolean b) { ctrlPreIme = b; }
    public void setEnableSwitchTabByFlick(boolean b) { enableSwitchTabByFlick = b; }
    public void setRubyMode(String s) { rubyMode = s; }
    public void setDontMoveOffScreenCursor(boolean b) { dontMoveOffScreenCursor = b; }
    public void setShowTab(boolean b) { showTab = b; invalidate(); }
    public void setShowUnderline(boolean b) { showUnderline = b; invalidate(); }
    public void setUnderlineColor(int c) { underlineColor = c; invalidate(); }
    public void setLogicalLineNumber(boolean b) { logicalLineNumber = b; invalidate(); }

    public void setShowLineNumbers(boolean b) {
        showLineNumbers = b;
        updateLineNumberPadding();
    }

    public void setLineNumberTextSize(float size) {
        lineNumberTextSize = size;
        updateLineNumberPadding();
    }

    public String getTabWidthUnit() { return tabWidthUnit; }
    public void setTabWidthUnit(String s) { tabWidthUnit = s; applyTabStops(); }
    public int getTabWidth() { return tabWidth; }
    public void setTabWidth(int i) { tabWidth = i; applyTabStops(); }

    /** Tab stop of the tab width setting; kept out of copied text. */
    private static final class TabStop extends TabStopSpan.Standard implements NoCopySpan {
        TabStop(int where) { super(where); }
    }

    /**
     * Tabs advance to multiples of tabWidth times the width of tabWidthUnit. Layout takes only
     * explicit stops, so 64 of them cover the text.
     */
    private void applyTabStops() {
        Editable text = getText();
        if (text == null) return;
        // Old stops are removed first, so repeated calls don't stack them.
        for (TabStop t : text.getSpans(0, text.length(), TabStop.class)) text.removeSpan(t);
        String unit = tabWidthUnit == null || tabWidthUnit.isEmpty() ? "m" : tabWidthUnit;
        // Example: `tabWidth` 4 with a 10 px "m" gives stops at 40, 80 and on up to 2560; a width
        // of zero or less leaves no stops.
        int step = (int) (tabWidth * getPaint().measureText(unit));
        if (step <= 0) return;
        // The spans cover the whole text and are inclusive at both ends, so text typed at either
        // edge stays covered.
        for (int i = 1; i <= 64; i++) text.setSpan(new TabStop(step * i), 0, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /** With word wrap, wrapWidth characters of wrapUnit (0 = the view's width) make a line. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stored before measuring, because `getCompoundPaddingRight` reads it while the superclass
        // lays the text out.
        measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public int getCompoundPaddingRight() {
        int right = super.getCompoundPaddingRight();
        if (horizontallyScrolling || wrapWidth <= 0 || measuredWidth <= 0) return right;
        String unit = wrapUnit == null || wrapUnit.isEmpty() ? "m" : wrapUnit;
        // Widens the right padding so lines wrap at `wrapWidth` units: 40 units of a 20 px "m" is
        // 800 px, so a 1080 px view with 40 px left padding gets at least 240 px on the right.
        // Horizontal scrolling, a zero width, or no measure yet keeps the normal padding.
        int want = (int) Math.ceil(wrapWidth * getPaint().measureText(unit));
        return Math.max(right, measuredWidth - getCompoundPaddingLeft() - want);
    }

    // Getter and setter pairs here so that Kotlin sees lineSpacingMultiplier / lineSpacingExtra as writable.
    @Override
    public float getLineSpacingMultiplier() { return super.getLineSpacingMultiplier(); }
    /**
     * `setLineSpacing` takes the extra first and the multiplier second; each setter keeps the
     * other value.
     */
    public void setLineSpacingMultiplier(float mult) { setLineSpacing(getLineSpacingExtra(), mult); }
    @Override
    public float getLineSpacingExtra() { return super.getLineSpacingExtra(); }
    public void setLineSpacingExtra(float add) { setLineSpacing(add, getLineSpacingMultiplier()); }

    public Layout getTextLayout() { return getLayout(); }

    /** Lays the text out again: a change of horizontal scrolling drops the layout. */
    public void rebuildLayout() {
        super.setHorizontallyScrolling(!horizontallyScrolling);
        super.setHorizontallyScrolling(horizontallyScrolling);
    }

    /** Items of the status line at the bottom and the position counter. */
    public void setStatusBar(boolean filename, boolean charset, boolean linebreak, boolean insertMode,
                             boolean selection, boolean clock, boolean battery, PositionDisplayMode mode) {
        statusItems = new boolean[]{filename, charset, linebreak, insertMode, selection, clock, battery};
        positionMode = mode;
        // The status line gets room below the text.
        boolean any = filename || charset || linebreak || insertMode || selection || clock || battery;
        // Captured once, so repeated calls replace the room instead of adding to it.
        if (basePaddingBottom < 0) basePaddingBottom = getPaddingBottom();
        CounterPainter p = counterPainter();
        // The room is the status line's height plus its margin, and none when no item is on.
        int room = any ? (int) (p.bottomCounterHeight + p.bottomCounterMargin) : 0;
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), basePaddingBottom + room);
        scheduleRefresh();
        invalidate();
    }

    // ---- painting ----

    private Paint linePaint() {
        if (linePaint == null) linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // `lineNumberTextSize` is in sp; 0 or less uses the editor's own text size.
        linePaint.setTextSize(lineNumberTextSize > 0 ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, lineNumberTextSize, getResources().getDisplayMetrics()) : getTextSize());
        return linePaint;
    }

    private void updateLineNumberPadding() {
        // As with the bottom padding, the base is captured once and the line-number room is added
        // to it.
        if (basePaddingLeft < 0) basePaddingLeft = getPaddingLeft();
        int left = basePaddingLeft;
        // Room for five digits and a space in the line-number paint.
        if (showLineNumbers) left += (int) linePaint().measureText("00000 ");
        setPadding(left, getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private CounterPainter counterPainter() {
        if (counterPainter == null) counterPainter = new CounterPainter(this, getContext());
        return counterPainter;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (wallpaper != null) {
            // The wallpaper is stretched over the visible area; the canvas is in scrolled
            // coordinates, hence the scroll offsets.
            canvas.drawBitmap(wallpaper, null, new Rect(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight()), null);
        }
        super.onDraw(canvas);
        Layout layout = getLayout();
        if (layout != null && (showLineNumbers || showUnderline || showTab || showFullWidthSpace)) drawLines(canvas, layout);
        // Counters and the status line are painted after the text, so they cover it.
        drawCounters(canvas);
        drawStatusLine(canvas);
    }

    /** Line numbers in the left padding and the ruled lines under the visible lines. */
    private void drawLines(Canvas canvas, Layout layout) {
        Paint p = linePaint();
        // The first and last visible lines come from the scroll position; lines outside them are
        // not drawn.
        int top = getScrollY() - getTotalPaddingTop();
        int first = layout.getLineForVertical(Math.max(0, top));
        int last = layout.getLineForVertical(top + getHeight());
        CharSequence text = getText();
        int paragraph = 1;
        if (logicalLineNumber) {
            // With logical numbering, the paragraph number of the first visible line is found by
            // counting every line break before it.
            for (int i = 0, end = layout.getLineStart(first); i < end; i++) if (text.charAt(i) == '\n') paragraph++;
        }
        for (int line = first; line <= last; line++) {
            int baseline = getTotalPaddingTop() + layout.getLineBaseline(line);
            if (showLineNumbers) {
                int start = layout.getLineStart(line);
                boolean paragraphStart = start == 0 || text.charAt(start - 1) == '\n';
                // Logical numbering labels only lines that start a paragraph, so wrapped
                // continuations get no number; physical numbering labels every line from 1.
                if (!logicalLineNumber || paragraphStart) {
                    p.setColor(getCurrentHintTextColor());
                    canvas.drawText(String.valueOf(logicalLineNumber ? paragraph : line + 1), getScrollX() + basePaddingLeft, baseline, p);
                }
                // The count goes up after a line that ends in a line break, ready for the next
                // paragraph.
                if (logicalLineNumber && layout.getLineEnd(line) > 0 && text.charAt(layout.getLineEnd(line) - 1) == '\n') paragraph++;
            }
            if (showTab || showFullWidthSpace) {
                // Marks: a small arrow for a tab, a box for an ideographic space.
                p.setColor(getCurrentHintTextColor());
                for (int i = layout.getLineStart(line), end = layout.getLineEnd(line); i < end; i++) {
                    char c = text.charAt(i);
                    if (c == '\t' && showTab || c == '\u3000' && showFullWidthSpace) {
                        float x = getTotalPaddingLeft() + layout.getPrimaryHorizontal(i);
                        canvas.drawText(c == '\t' ? "\u00bb" : "\u25a1", x, baseline, p);
                    }
                }
            }
            if (showUnderline) {
                p.setColor(underlineColor);
                // The rule sits one pixel above the line's bottom and spans the text area.
                float y = getTotalPaddingTop() + layout.getLineBottom(line) - 1;
                canvas.drawLine(getScrollX() + getTotalPaddingLeft(), y, getScrollX() + getWidth() - getTotalPaddingRight(), y, p);
            }
        }
    }

    /** Words, lines, characters and the cursor position in a box at the top (or bottom) right. */
    private void drawCounters(Canvas canvas) {
        CounterPainter p = counterPainter();
        // When no counter flag is set, nothing is drawn, whatever the row settings.
        if (p.countActiveFlags() == 0) return;
        ArrayList<String> rows = new ArrayList<>();
        Counts counts = lineInfo;
        Cursors cursor = cursorInfo;
        if (counts != null) {
            if (firstCounterShown) rows.add(p.wordsLabel + " " + counts.getWords());
            if (secondCounterShown) rows.add(p.linesLabel + " " + counts.getParagraphs());
            if (thirdCounterShown) rows.add(p.charactersLabel + " " + counts.getCharacters());
        }
        if (cursor != null && positionMode != PositionDisplayMode.NONE) {
            // `ROW_COLUMN` shows line:column; any other mode shows the character offset.
            rows.add(p.positionLabel + " " + (positionMode == PositionDisplayMode.ROW_COLUMN
                    ? cursor.getLine() + ":" + cursor.getColumn() : String.valueOf(cursor.getCharacter())));
        }
        if (rows.isEmpty()) return;
        float width = 0;
        for (String row : rows) width = Math.max(width, p.textPaint.measureText(row));
        // Each row is text size plus padding tall, and the box adds one more padding: three rows
        // of 30 px text with 10 px padding make a 130 px box.
        float lineHeight = p.counterTextSize + p.counterPadding;
        float right = getScrollX() + getWidth() - p.counterRightMargin;
        float height = rows.size() * lineHeight + p.counterPadding;
        float top = countersAtBottom ? getScrollY() + getHeight() - getPaddingBottom() - p.counterTopMargin - height
                : getScrollY() + p.counterTopMargin;
        // The box is anchored at its right edge and is the widest row plus padding on both sides
        // wide. At the bottom it sits above the bottom padding, which holds the status line.
        p.bounds.set(right - width - 2 * p.counterPadding, top, right, top + height);
        canvas.drawRoundRect(p.bounds, p.cornerRadiusX, p.cornerRadiusY, p.backgroundPaint);
        for (int i = 0; i < rows.size(); i++) {
            canvas.drawText(rows.get(i), p.bounds.left + p.counterPadding, top + (i + 1) * lineHeight, p.textPaint);
        }
    }

    /** The status line items chosen by setStatusBar, centred at the bottom. */
    private void drawStatusLine(Canvas canvas) {
        StringBuilder sb = new StringBuilder();
        String[] breaks = {"CR", "LF", "CR+LF"};
        // The name falls back to the last path part of `filename`, then to nothing.
        if (statusItems[0]) sb.append(displayName != null ? displayName : filename == null ? "" : new java.io.File(filename).getName()).append("  ");
        if (statusItems[1]) sb.append(charset).append("  ");
        // `linebreak` indexes CR, LF and CR+LF; a value outside 0..2 shows nothing.
        if (statusItems[2] && linebreak >= 0 && linebreak < breaks.length) sb.append(breaks[linebreak]).append("  ");
        if (statusItems[3]) sb.append(selecting ? "SEL" : "INS").append("  ");
        if (statusItems[4]) sb.append(Math.abs(getSelectionEnd() - getSelectionStart())).append("  ");
        if (statusItems[5]) sb.append(new SimpleDateFormat("HH:mm").format(new Date())).append("  ");
        if (statusItems[6]) {
            // A null receiver returns the last sticky battery broadcast without registering
            // anything.
            Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (battery != null) sb.append(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)).append("%");
        }
        String status = sb.toString().trim();
        if (status.isEmpty()) return;
        CounterPainter p = counterPainter();
        float bottom = getScrollY() + getHeight() - p.bottomCounterMargin;
        p.bounds.set(getScrollX(), bottom - p.bottomCounterHeight, getScrollX() + getWidth(), bottom);
        canvas.drawRect(p.bounds, p.backgroundPaint);
        // The baseline is placed from the painter's ascent so that the text sits centred in the
        // band.
        canvas.drawText(status, p.bounds.centerX(), p.bounds.bottom - (p.bottomCounterHeight - p.ascent) / 2, p.centerTextPaint);
    }

    // ---- highlighting ----

    /**
     * Colours the visible part of the text: keyword rules, URLs and the bracket pair at the cursor
     * (extra), and the search matches while the search bar is shown.
     */
    private void applyHighlight() {
        Layout layout = getLayout();
        KeywordManager k = keywordHighlightSet;
        if (layout == null || k == null) return;
        Editable text = getText();
        // Each refresh starts by clearing through the manager, then adds spans for the visible
        // lines only, which is why scrolling schedules a refresh.
        k.clearSpans(text);
        int top = Math.max(0, getScrollY() - getTotalPaddingTop());
        int start = layout.getLineStart(layout.getLineForVertical(top));
        int end = layout.getLineEnd(layout.getLineForVertical(top + getHeight()));
        if (k.getKeywordsEnabled()) {
            for (HighlightRule rule : k.getKeywords()) {
                Matcher m = rule.getPattern().matcher(text).region(start, end);
                // A zero-length match gets no span and ends this rule's scan.
                while (m.find() && m.end() > m.start()) {
                    // Spans come from each class's pool when it has one, or are created new; every
                    // span set is listed in the manager.
                    KeywordSpan span = KeywordSpan.pool.isEmpty() ? new KeywordSpan() : KeywordSpan.pool.remove(KeywordSpan.pool.size() - 1);
                    span.color = rule.getColor();
                    text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    k.getKeywordSpans().add(span);
                }
            }
        }
        if (k.getExtraEnabled()) {
            Matcher m = k.getUrlPattern().matcher(text).region(start, end);
            while (m.find()) {
                HyperlinkSpan span = HyperlinkSpan.pool.isEmpty() ? new HyperlinkSpan() : HyperlinkSpan.pool.remove(HyperlinkSpan.pool.size() - 1);
                text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                k.getHyperlinkSpans().add(span);
            }
            int cursor = getSelectionStart();
            // A cursor at -1, or on no bracket, has no partner; otherwise both brackets get the
            // bracket background.
            int partner = cursor < 0 ? -1 : findPartner(text, cursor, k);
            if (partner >= 0) {
                addBackground(k, text, cursor, KeywordManager.Companion.getBracketBackgroundColor());
                addBackground(k, text, partner, KeywordManager.Companion.getBracketBackgroundColor());
            }
        }
        Pattern search = k.getHighlightPattern();
        // Search matches are coloured only while the search bar is shown.
        if (search != null && !EditorSelection.searchBarHidden) {
            Matcher m = search.matcher(text).region(start, end);
            while (m.find() && m.end() > m.start()) {
                BracketSpan span = BracketSpan.pool.isEmpty() ? new BracketSpan() : BracketSpan.pool.remove(BracketSpan.pool.size() - 1);
                span.color = KeywordManager.Companion.getSearchBackgroundColor();
                text.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                k.getBracketSpans().add(span);
            }
        }
    }

    private void addBackground(KeywordManager k, Editable text, int at, int color) {
        BracketSpan span = BracketSpan.pool.isEmpty() ? new BracketSpan() : BracketSpan.pool.remove(BracketSpan.pool.size() - 1);
        span.color = color;
        text.setSpan(span, at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        k.getBracketSpans().add(span);
    }

    /** Offset of the bracket that pairs with the one at {@code at}, or -1. */
    private static int findPartner(CharSequence text, int at, KeywordManager k) {
        if (at >= text.length()) return -1;
        char c = text.charAt(at);
        int open = k.getOpenBrackets().indexOf(c);
        int close = k.getCloseBrackets().indexOf(c);
        if (open < 0 && close < 0) return -1;
        char self = c;
        // The partner character has the same index in the other bracket list.
        char other = open >= 0 ? k.getCloseBrackets().charAt(open) : k.getOpenBrackets().charAt(close);
        // Scans forward from an opening bracket or backward from a closing one, counting nested
        // pairs: in "(a(b))" from 0 the depth goes 1, 2, 1, 0 and the result is 5.
        int step = open >= 0 ? 1 : -1;
        int depth = 0;
        for (int i = at; i >= 0 && i < text.length(); i += step) {
            char d = text.charAt(i);
            if (d == self) depth++;
            else if (d == other && --depth == 0) return i;
        }
        // Reaching either end of the text without the depth returning to 0 gives -1.
        return -1;
    }
}
