/*
 * Shows one id/text option as a row with a tick and keeps its selection in the item so that
 * rebinding restores it. setPreSelected only records the state, before the row has a view.
 * setSelected also updates the tick of the holder cached by the last getView call, so getView must
 * have run first.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

public class ProfileDataListItem implements ListItem {

    private static final String TAG = ProfileDataListItem.class.getSimpleName();

    private final LayoutInflater inflater;

    private ProfileCategoryItemViewHolder viewHolder;

    /**
     * Identifier handed back by getId; it is not shown in the row.
     */
    private String id;
    private String text;
    private boolean isSelected;

    public ProfileDataListItem(LayoutInflater inflater, String id, String text) {

        this.inflater = inflater;
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    @Override
    public View getView(View convertView, int position) {

        // Recycled views are reused only when tagged with exactly this holder class; otherwise
        // listitem_stain_help is inflated and tagged, so the view lookups run once per view.
        if (convertView != null && convertView.getTag().getClass() == ProfileCategoryItemViewHolder.class) {
            viewHolder = (ProfileCategoryItemViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_stain_help, null);
            viewHolder = new ProfileCategoryItemViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.listitem_stain_help_text);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.listitem_stain_help_tick);
            convertView.setTag(viewHolder);
        }
        // The tick is rebound from the item state every time, because a recycled view may still
        // show another row's tick.
        viewHolder.tick.setSelected(isSelected);
        viewHolder.text.setText(text);

        return convertView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setPreSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        viewHolder.tick.setSelected(this.isSelected);
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class ProfileCategoryItemViewHolder {
        public TextView text;
        public View divider;
        public ImageView tick;
    }
}
