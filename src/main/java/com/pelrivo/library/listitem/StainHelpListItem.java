/*
 * Shows one line of stain help text and carries an ID that callers read back with getId. getView
 * reuses a row only when its tag is this item's own holder type, otherwise inflates the stain help
 * layout, and then sets the text.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

public class StainHelpListItem implements ListItem {

    private final LayoutInflater inflater;
    private long id;
    private String text;

    public StainHelpListItem(final LayoutInflater inflater, long mId, String mText) {
        this.inflater = inflater;
        this.id = mId;
        this.text = mText;
    }

    public long getId() {
        return (id);
    }

    @Override
    public boolean isEnabled() {
        return (true);
    }

    @Override
    public int getViewType() {
        // Shares the DRAWER_MENU_ITEM ordinal as its view type with other items, which is why
        // getView checks the holder class before reusing a row.
        return (ListItemType.DRAWER_LIST.DRAWER_MENU_ITEM.ordinal());
    }

    @Override
    public View getView(View convertView, int p) {
        final StainHelpItemViewHolder holder;

        if (convertView != null && convertView.getTag().getClass() == StainHelpItemViewHolder.class) {
            holder = (StainHelpItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_stain_help, null);
            holder = new StainHelpItemViewHolder();
            holder.text = convertView.findViewById(R.id.listitem_stain_help_text);
            convertView.setTag(holder);
        }

        holder.text.setText(text);

        return convertView;
    }

    private static class StainHelpItemViewHolder {
        public TextView text;
        public ImageView tick;
        public View divider;
    }
}
