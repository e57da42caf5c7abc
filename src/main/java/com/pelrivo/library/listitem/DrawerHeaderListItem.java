/*
 * Supplies the static, non-clickable drawer header row, inflated once and then reused as is.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;

import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

public class DrawerHeaderListItem implements ListItem {

    private static final String TAG = DrawerHeaderListItem.class.getSimpleName();
    private LayoutInflater inflater;

    public DrawerHeaderListItem(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getView(View convertView, int position) {

        // A recycled view is returned without any check, so a correct header relies on the list
        // reusing views by the type from getViewType.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_drawer_header, null);
        }
        return convertView;
    }

    @Override
    public int getViewType() {
        return ListItemType.DRAWER_LIST.DRAWER_HEADER.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
