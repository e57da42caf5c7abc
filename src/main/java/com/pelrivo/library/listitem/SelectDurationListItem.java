/*
 * Shows one Duration as a selectable row whose tick is visible only while the row is selected.
 * getView inflates or reuses the row layout, binds the duration's name and tick, and keeps the
 * holder it bound so setSelected can later update the tick in place. Callers read the chosen value
 * back through getDurationDataObject.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.Duration;

import listkit.ui.list.base.item.ListItem;

public class SelectDurationListItem implements ListItem {

    private static final String TAG = SelectDurationListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private CategoryViewHolder viewHolder;
    private Duration duration;
    private boolean isSelected;

    public SelectDurationListItem(final LayoutInflater inflater, Duration duration, boolean isSelected) {
        this.inflater = inflater;
        this.duration = duration;
        this.isSelected = isSelected;
    }

    public Duration getDurationDataObject() {
        return duration;
    }

    @Override
    public View getView(View convertView, int p) {
        final CategoryViewHolder holder;

        // A recycled view is reused only when its tag is this class's own holder. Any other row is
        // inflated afresh, so a view built for another item type is never cast to the wrong
        // holder.
        if (convertView == null || convertView.getTag().getClass() != CategoryViewHolder.class) {
            convertView = inflater.inflate(R.layout.listitem_select_duration, null);
            holder = new CategoryViewHolder();
            holder.text = convertView.findViewById(R.id.listitem_filter_text);
            holder.tick = convertView.findViewById(R.id.listitem_filter_tick);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        viewHolder = holder;
        viewHolder.tick.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        viewHolder.text.setText(duration.getName());

        return convertView;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
        // getView must have run first, because viewHolder is only assigned there. The tick changed
        // here belongs to the row this item bound most recently.
        viewHolder.tick.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    public static class CategoryViewHolder {
        public ImageView tick;
        public TextView text;
        public View divider;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
