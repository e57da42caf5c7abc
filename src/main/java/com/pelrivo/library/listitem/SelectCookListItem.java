/*
 * Presents one Cook as a tickable filter row. The item owns the selection flag: getView copies it
 * onto the tick and the name into the text, and toggle flips both the flag and the visible tick at
 * once.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.Cook;

import listkit.ui.list.base.item.ListItem;

public class SelectCookListItem implements ListItem {

    private static final String TAG = SelectCookListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private Cook cook;
    private CookViewHolder viewHolder;
    private boolean isSelected;


    public SelectCookListItem(LayoutInflater inflater, Cook cook, boolean preSelected) {
        this.inflater = inflater;
        this.cook = cook;
        this.isSelected = preSelected;
    }

    public Cook getCookDataObject() {
        return cook;
    }

    @Override
    public View getView(View convertView, int position) {
        // Reuse is limited to views tagged with CookViewHolder; any other tag leads to a fresh
        // inflation of the shared select-filter layout.
        if (convertView != null && convertView.getTag().getClass() == CookViewHolder.class) {
            viewHolder = (CookViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_select_filter, null);
            viewHolder = new CookViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.listitem_filter_text);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.listitem_filter_tick);
            convertView.setTag(viewHolder);
        }
        // Rebinding from the item state is what keeps a recycled row from showing another cook's
        // tick.
        viewHolder.tick.setSelected(isSelected);
        viewHolder.text.setText(cook.getName());
        return convertView;
    }

    /**
     * Needs a prior getView for the cached holder. A preselected item, for example, returns false
     * after one toggle.
     */
    public boolean toggle() {
        isSelected = !isSelected;
        viewHolder.tick.setSelected(this.isSelected);
        return isSelected;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class CookViewHolder {
        public TextView text;
        public View divider;
        public ImageView tick;
    }
}
