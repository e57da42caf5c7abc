/*
 * Shows one Category as a tickable row in the select-filter layout and keeps the selection in the
 * item so it survives view recycling. The initial state comes from preSelected and toggle flips
 * it. getView paints whatever the current state is.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.Category;

import listkit.ui.list.base.item.ListItem;

public class SelectCategoryListItem implements ListItem {

    private static final String TAG = SelectCategoryListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private Category category;
    private CategoryViewHolder viewHolder;
    private boolean isSelected;


    public SelectCategoryListItem(LayoutInflater inflater, Category category, boolean preSelected) {
        this.inflater = inflater;
        this.category = category;
        this.isSelected = preSelected;
    }

    public Category getCategoryDataObject() {
        return category;
    }

    @Override
    public View getView(View convertView, int position) {
        // Only a view tagged with exactly this class's CategoryViewHolder is reused. Because class
        // equality is compared, the same-named holders of other items do not match.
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
        viewHolder.text.setText(category.getName());
        return convertView;
    }

    /**
     * Depends on the holder cached by the most recent getView, so the row must have been bound
     * before this is called; returns the state after flipping.
     */
    public boolean toggle() {
        isSelected = !isSelected;
        viewHolder.tick.setSelected(this.isSelected);
        return isSelected;
    }

    @Override
    public int getViewType() {
        // Returns 0, shared with other items that use the same layout; the tag check in getView
        // keeps their holders from being reused here.
        return 0;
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
