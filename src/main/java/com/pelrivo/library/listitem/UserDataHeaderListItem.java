/*
 * Draws a header row showing a single title. It reports itself as not enabled and returns its own
 * view type so the list keeps it apart from ordinary rows.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

public class UserDataHeaderListItem implements ListItem {

    private LayoutInflater inflater;
    private String title;

    public UserDataHeaderListItem(final LayoutInflater mInflater, String title) {
        this.inflater = mInflater;
        this.title = title;

    }

    @Override
    public boolean isEnabled() {
        return (false);
    }

    @Override
    public int getViewType() {
        // View type 2 differs from the 0 returned by the settings and selection rows, so those
        // items are not offered a header row for reuse.
        return (2);
    }

    @Override
    public View getView(View convertView, int p) {
        final HeaderViewHolder holder;

        // The tag class check lets a row built from another layout be inflated again instead of
        // being cast.
        if (convertView != null && convertView.getTag().getClass() == HeaderViewHolder.class) {
            holder = (HeaderViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_user_data_header, null);
            holder = new HeaderViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }

        holder.tv_title.setText(title);
        return convertView;
    }

    public static class HeaderViewHolder {
        public TextView tv_title;
    }
}
