/*
 * Drives the two drag handles of a text selection in EditorTextView. startSelection places both
 * handles at the ordered selection bounds, shows them and hides the insertion handle. When a
 * handle is dragged, onHandleMoved converts the drag point to a text offset, sets the selection
 * span, and re-places both handles through updateHandles. onTouchEvent records the text offset
 * under a finger-down, and leaving touch mode hides the handles.
 */
package jp.sysara.pandora.text;

import android.os.SystemClock;
import android.text.Spannable;
import android.view.MotionEvent;

public final class SelectionController implements SelectionCallback {
    public final SelectionHandle startHandle;
    public final SelectionHandle endHandle;
    /**
     * True between startSelection and hideHandles; updateHandles does nothing while it is false.
     */
    public boolean selecting;
    /**
     * Text offset under the last finger-down, or -1 before any touch or when the editor has no
     * layout.
     */
    public int touchOffset;
    public final EditorTextView editor;


    public SelectionController(EditorTextView editortextview) {
        editor = editortextview;
        startHandle = new SelectionHandle(editortextview, this, 0);
        endHandle = new SelectionHandle(editortextview, this, 2);
        touchOffset = -1;
    }

    @Override
    public final void startSelection() {
        // Handles are not shown while a batch edit is in progress
        boolean flag;
        // The nesting count from the input method state decides; without that state, the editor's
        // own flag is used.
        if (editor.inputMethodState != null) {
            if (editor.inputMethodState.batchEditNesting > 0) {
                flag = true;
            } else {
                flag = false;
            }
        } else {
            flag = editor.inBatchEditControllers;
        }
        if (!flag) {
            selecting = true;
            // Handles are placed before being shown, so they appear at the current selection
            // bounds.
            updateHandles();
            startHandle.show();
            endHandle.show();
            // Hides the insertion handle so it does not appear alongside the selection handles.
            if (editor.insertionController != null) {
                InsertionController insertioncontroller = editor.insertionController;
                insertioncontroller.hide();
            }
        }
    }

    @Override
    public final void onTouchEvent(MotionEvent motionevent) {
        // Masking with 0xff drops the pointer index bits, leaving the action: 0 is down and 1 is
        // up.
        switch(motionevent.getAction() & 0xff) {
            default:
                break;

            case 1: // '\001'
                SystemClock.uptimeMillis();
                return;

            case 0: // '\0'
                int i = (int)motionevent.getX();
                int j = (int)motionevent.getY();
                EditorTextView edittextview = editor;
                int k;
                if (edittextview.getLayout() == null) {
                    k = -1;
                } else {
                    // Y is clamped into the padded content area, then shifted by scroll. For
                    // example, with top padding 10, a touch at y 5 gives -5, clamps to 0, and with
                    // scrollY 200 looks up the line at 200.
                    j -= edittextview.getTotalPaddingTop();
                    int l = Math.max(0, j);
                    j = edittextview.getHeight() - edittextview.getTotalPaddingBottom() - 1;
                    int i1 = Math.min(j, l);
                    j = i1 + edittextview.getScrollY();
                    k = edittextview.getLayout().getLineForVertical(j);
                    // The offset is taken on the found line at the raw touch x.
                    j = edittextview.getOffsetForHorizontal(k, i);
                    k = j;
                }
                touchOffset = k;
                break;
        }
    }

    /**
     * Clears each handle's showing flag and dismisses its popup, then ends selecting so later
     * updateHandles calls are ignored.
     */
    public final void hideHandles() {
        startHandle.showing = false;
        startHandle.popupWindow.dismiss();
        endHandle.showing = false;
        endHandle.popupWindow.dismiss();
        selecting = false;
    }

    public final void updateHandles() {
        if (selecting) {
            EditorTextView edittextview = editor;
            int i = edittextview.getSelectionStart();
            int j = edittextview.getSelectionEnd();
            int k;
            int l;
            // Start may lie after end, so the bounds are ordered first. For example, start 8 and
            // end 3 put the start handle at 3 and the end handle at 8.
            if (j < i) {
                k = edittextview.getSelectionEnd();
                l = edittextview.getSelectionStart();
            } else {
                k = i;
                l = j;
            }
            // A negative bound hides both handles and ends selecting instead of placing them.
            if (k < 0 || l < 0) {
                hideHandles();
            } else {
                startHandle.moveToOffset(k);
                endHandle.moveToOffset(l);
            }
        }
    }

    @Override
    public final void onHandleMoved(
           SelectionHandle selectionhandle,
            int i,
            int j) {
        EditorTextView edittextview = editor;
        int start = edittextview.getSelectionStart();
        int end = edittextview.getSelectionEnd();
        if (end < start) {
            start = edittextview.getSelectionEnd();
            end = edittextview.getSelectionStart();
        }
        // Maps the drag point (i, j) to an offset, given the current bound of the handle being
        // moved.
        int k = edittextview.getHysteresisOffset(i, j, selectionhandle == startHandle ? start : end);
        if (selectionhandle == startHandle) {
            // Drags that leave the bound unchanged or cross the other handle are ignored. For
            // example, with start 2 and end 6, dragging the start handle to 7 returns.
            if (start == k || k > end) {
                return;
            }
            // Keep at least one character selected
            if (k == end) {
                // TextBoundaries steps back from end, so the start lands on the boundary just
                // before it.
                start = TextBoundaries.previousOffset(end, edittextview.text);
            } else {
                start = k;
            }
        } else {
            // Mirrors the start case: an end dragged onto the start is pushed one boundary
            // forward, so the selection never collapses.
            if (end == k || k < start) {
                return;
            }
            if (k == start) {
                end = TextBoundaries.nextOffset(start, edittextview.text);
            } else {
                end = k;
            }
        }
        // The span is changed on the editor's text first, then both handles are re-placed from the
        // new bounds.
        SelectionSpans.setSelection((Spannable) edittextview.text, start, end);
        updateHandles();
    }



    @Override
    public final void onTouchModeChanged(boolean flag) {
        // Leaving touch mode (false) hides both handles; entering touch mode changes nothing.
        if (!flag) {
            hideHandles();
        }
    }

}
