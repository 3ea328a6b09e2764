/*
 * Bounded undo stack of text edits that can be saved in a Parcel. push appends an entry, turning
 * null texts into empty strings, then trims the oldest entries until the combined old and new text
 * length is at most 512 K characters. pop removes the newest entry and subtracts its length,
 * keeping totalSize equal to the sum over all entries.
 */
package jp.sysara.pandora.text;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class UndoBuffer implements Parcelable {

    public final ArrayList<UndoEntry> entries = new ArrayList<UndoEntry>();
    /**
     * Sum of oldText and newText lengths over every entry; push, pop and clear keep it in step.
     */
    public int totalSize = 0;


    public boolean canUndo() {
        return entries.size() > 0;
    }

    public UndoEntry pop() {
        if (entries.size() > 0) {
            int index = entries.size() - 1;
            UndoEntry e = entries.get(index);
            entries.remove(index);
            int len = e.oldText.length() + e.newText.length();
            totalSize -= len;
            return e;
        } else {
            return null;
        }
    }

    public void push(UndoEntry e) {
        if (e.oldText == null) {
            e.oldText = "";
        }
        if (e.newText == null) {
            e.newText = "";
        }
        int len = e.oldText.length() + e.newText.length();
        // An entry of 524288 characters or more clears the whole history instead of being stored.
        // For example, 300000 plus 300000 clears it.
        if (len < 1024 * 512) {
            totalSize += len;
            entries.add(e);
            // Oldest entries go first. For example, a total of 500000 plus a 40000 entry gives
            // 540000, so front entries are dropped until the sum is at most 524288. The new entry
            // always survives because it alone is under the cap.
            while (totalSize > 1024 * 512 && entries.size() > 0) {
                UndoEntry ee = entries.get(0);
                entries.remove(0);
                int ll = ee.oldText.length() + ee.newText.length();
                totalSize -= ll;
            }
        } else {
            clear();
        }
    }

    public void clear() {
        // Passing the list to its own removeAll empties it.
        entries.removeAll(entries);
        totalSize = 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UndoBuffer> CREATOR = new Parcelable.Creator<UndoBuffer>() {
        @Override
        public UndoBuffer createFromParcel(Parcel in) {
            // Reads what writeToParcel wrote: the count, then cursor, new text and old text per entry.
            UndoBuffer buffer = new UndoBuffer();
            // Entries re-enter through push, so the size cap and the null-to-empty rule apply
            // again on restore.
            int size = in.readInt();
            for (int i = 0; i < size; i++) {
                UndoEntry e = new UndoEntry();
                e.cursor = in.readInt();
                e.newText = in.readString();
                e.oldText = in.readString();
                buffer.push(e);
            }
            return buffer;
        }

        @Override
        public UndoBuffer[] newArray(int size) {
            return new UndoBuffer[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = entries.size();
        dest.writeInt(size);
        for (UndoEntry e : entries) {
            dest.writeInt(e.cursor);
            // toString stores both texts as plain strings, so any spans are not saved.
            dest.writeString(e.newText.toString());
            dest.writeString(e.oldText.toString());
        }
    }

}
