/*
 * Shows one IngredientGroup as a filter row whose tick shows selection through the view's selected
 * state rather than its visibility. getView inflates or reuses the row, binds the group's name and
 * the tick, and keeps the holder. toggle then uses that holder to flip both the stored flag and
 * the tick of that row.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.IngredientGroup;

import listkit.ui.list.base.item.ListItem;

public class SelectIngredientListItem implements ListItem {

    private static final String TAG = SelectIngredientListItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private IngredientViewHolder viewHolder;
    private IngredientGroup ingredient;
    private boolean isSelected;

    public SelectIngredientListItem(final LayoutInflater inflater, IngredientGroup ingredient, boolean isSelected) {
        this.inflater = inflater;
        this.ingredient = ingredient;
        this.isSelected = isSelected;
    }

    public IngredientGroup getIngredientDataObject() {
        return ingredient;
    }

    @Override
    public View getView(View convertView, int p) {
        final IngredientViewHolder holder;

        // Rows whose tag is another holder type are inflated again from the filter layout instead
        // of being cast.
        if (convertView == null || convertView.getTag().getClass() != IngredientViewHolder.class) {
            convertView = inflater.inflate(R.layout.listitem_select_filter, null);
            holder = new IngredientViewHolder();
            holder.text = convertView.findViewById(R.id.listitem_filter_text);
            holder.tick = convertView.findViewById(R.id.listitem_filter_tick);
            convertView.setTag(holder);
        } else {
            holder = (IngredientViewHolder) convertView.getTag();
        }

        viewHolder = holder;
        viewHolder.tick.setSelected(isSelected);
        viewHolder.text.setText(ingredient.getName());

        return convertView;
    }

    /**
     * Returns the new state; for example, false becomes true and the tick is marked selected.
     * getView must have run first, since viewHolder is null until then.
     */
    public boolean toggle() {
        isSelected = !isSelected;
        viewHolder.tick.setSelected(isSelected);
        return isSelected;
    }

    public static class IngredientViewHolder {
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
