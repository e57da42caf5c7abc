/*
 * Shows one AppUserType as a selectable row with a tick. The selection starts from the
 * constructor's preSelected value and survives rebinding. toggle flips it and also updates the
 * tick of the holder cached by the last getView call. Unlike the similar filter items, it reports
 * view type 1.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.AppUserType;

import listkit.ui.list.base.item.ListItem;

public class SelectAppUserTypeListItem implements ListItem {

    private static final String TAG = SelectAppUserTypeListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private AppUserType appUserType;
    private CategoryViewHolder viewHolder;
    private boolean isSelected;


    public SelectAppUserTypeListItem(LayoutInflater inflater, AppUserType appUserType, boolean preSelected) {
        this.inflater = inflater;
        this.appUserType = appUserType;
        this.isSelected = preSelected;
    }

    public AppUserType getAppUserTypeDataObject() {
        return appUserType;
    }

    @Override
    public View getView(View convertView, int position) {
        // Reuse requires a tag of exactly CategoryViewHolder. The holder's divider is not looked
        // up here and stays null.
        if (convertView != null && convertView.getTag().getClass() == CategoryViewHolder.class) {
            viewHolder = (CategoryViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_select_filter, null);
            viewHolder = new CategoryViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.listitem_filter_text);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.listitem_filter_tick);
            convertView.setTag(viewHolder);
        }
        viewHolder.tick.setSelected(isSelected);
        viewHolder.text.setText(appUserType.getName());
        return convertView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * toggle must come after at least one getView, since it writes to the cached holder. It
     * returns the new state, e.g. true after toggling an unselected item.
     */
    public boolean toggle() {
        isSelected = !isSelected;
        viewHolder.tick.setSelected(this.isSelected);
        return isSelected;
    }

    @Override
    public int getViewType() {
        // Returns 1, which separates these rows from the items that report type 0.
        return 1;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class CategoryViewHolder {
        public TextView text;
        public View divider;
        public ImageView tick;
    }
}
