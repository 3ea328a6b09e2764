/*
 * Supplies popup menu rows for an ActionMenu from a list of PopupItem, each row showing only the
 * item's title. Rows are inflated once, with a light or dark layout chosen from the current theme.
 * They are then reused through a ViewHolder stored in the view's tag.
 */
package jp.sysara.pandora.text;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import jp.sysara.pandora.jota.plus.R;
import app.theme2.ThemeManager;

public final class PopupMenuAdapter extends ArrayAdapter<PopupItem> {
    public final ActionMenu owner;
    public final LayoutInflater inflater;

    public PopupMenuAdapter(ActionMenu view, Context context, ArrayList<PopupItem> arraylist) {
        // Resource id 0 is passed because getView is overridden and inflates its own layouts.
        super(context, 0, arraylist);
        owner = view;
        inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ViewHolder viewholder;
        // The theme is checked only when inflating, so a recycled row keeps the layout chosen when
        // it was first created.
        if (view == null) {
            ThemeManager td = new ThemeManager(owner.context);
            int j;
            if (td.isLightTheme()) {
                j = R.layout.popup_menu_item_layout_light;
            } else {
                j = R.layout.popup_menu_item_layout_dark;
            }
            view = inflater.inflate(j, viewgroup, false);
            viewholder = new ViewHolder();
            viewholder.titleView = (TextView) view.findViewById(R.id.abs__title);
            view.setTag(viewholder);
        } else {
            viewholder = (ViewHolder) view.getTag();
        }
        PopupItem item = (PopupItem) getItem(i);
        viewholder.titleView.setText(item.title);
        return view;
    }
}
