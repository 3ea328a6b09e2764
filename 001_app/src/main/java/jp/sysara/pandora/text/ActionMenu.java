/*
 * Builds a list of text rows with ids, then `show()` creates a modal `ListPopupWindow` at a point
 * inside the anchor view. The menu object is also the popup's click listener. A tap goes through
 * `onItemClick`, which may dismiss the popup first and then passes the tapped row's stored index
 * on to the listener.
 */
package jp.sysara.pandora.text;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * Popup menu of text rows shown at a point of an anchor view. A tap passes the row's id to
 * {@code listener}.
 */
public final class ActionMenu implements AdapterView.OnItemClickListener {
    public final Context context;
    public final boolean dismissOnClick;
    public PositionListener listener;
    private final ArrayList<PopupItem> items = new ArrayList<PopupItem>();
    private ListPopupWindow popup;

    public ActionMenu(Context context, boolean dismissOnClick) {
        this.context = context;
        this.dismissOnClick = dismissOnClick;
    }

    public void addTextItem(int id, String text) {
        items.add(new PopupItem(text, id));
    }

    public void addItem(int id, int resId) {
        items.add(new PopupItem(context.getString(resId), id));
    }

    /** x and y are relative to the anchor's top left corner. */
    public void show(View anchor, int x, int y) {
        popup = new ListPopupWindow(context);
        popup.setAdapter(new PopupMenuAdapter(this, context, items));
        popup.setAnchorView(anchor);
        popup.setHorizontalOffset(x);
        // `ListPopupWindow` measures its vertical offset from the anchor's bottom edge, so
        // subtracting the anchor's height measures `y` from the top instead: `y` 30 on a 100 px
        // tall anchor gives an offset of -70.
        popup.setVerticalOffset(y - anchor.getHeight());
        popup.setModal(true);
        popup.setOnItemClickListener(this);
        popup.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // `popup` is only assigned by `show()`, so this relies on the click coming from a menu
        // that was shown.
        if (dismissOnClick) popup.dismiss();
        if (listener != null) listener.onPositionChanged(items.get(position).index);
    }
}
