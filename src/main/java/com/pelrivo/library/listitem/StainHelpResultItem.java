/*
 * Renders a stain help result as a titled row with body text. getView reuses a row only if its tag
 * is this class's own holder type and otherwise inflates the result layout. It then binds the
 * title and text and keeps the bound holder in viewHolder.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

public class StainHelpResultItem implements ListItem {

    private static final String TAG = StainHelpResultItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private StainHelpItemViewHolder viewHolder;
    private String title;
    private String text;
    private boolean isSelected;

    public StainHelpResultItem(final LayoutInflater inflater, String title, String text) {
        this.inflater = inflater;
        this.title = title;
        this.text = text;
    }

    @Override
    public boolean isEnabled() {
        return (true);
    }

    @Override
    public int getViewType() {
        return (ListItemType.DRAWER_LIST.DRAWER_MENU_ITEM.ordinal());
    }

    @Override
    public View getView(View convertView, int p) {
        final StainHelpItemViewHolder holder;

        // Checking the exact holder class matters because other items report the same view type
        // and may hand over a row built from a different layout.
        if (convertView != null && convertView.getTag().getClass() == StainHelpItemViewHolder.class) {
            holder = (StainHelpItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_stain_help_result, null);
            holder = new StainHelpItemViewHolder();
            holder.title = convertView.findViewById(R.id.listitem_stain_help_retult_title);
            holder.text = convertView.findViewById(R.id.listitem_stain_help_retult_text);
            convertView.setTag(holder);
        }

        viewHolder = holder;
        viewHolder.title.setText(title);
        viewHolder.text.setText(text);

        return convertView;
    }

    public static class StainHelpItemViewHolder {
        public TextView title;
        public TextView text;
        public View divider;
    }
}
