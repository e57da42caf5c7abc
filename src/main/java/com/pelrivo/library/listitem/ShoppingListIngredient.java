/*
 * Shows one ShoppingList entry as a row with amount, unit, ingredient name and a check tick, and
 * exposes the entry's IDs and unit to callers. getView sets the tick from the entry's checked
 * flag. toggleSelected flips the tick of the last bound row and copies the new tick state back
 * into the entry, so the next bind draws the same state.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.ShoppingList;

import listkit.ui.list.base.item.ListItem;

public class ShoppingListIngredient implements ListItem {

    private static final String TAG = ShoppingListIngredient.class.getSimpleName();
    private final LayoutInflater inflater;
    private ShoppingList shoppingListItem;
    private ShoppingListIngredientViewHolder viewHolder;

    public ShoppingListIngredient(final LayoutInflater inflater, ShoppingList item) {
        this.inflater = inflater;
        this.shoppingListItem = item;
    }

    public long getIngredientID() {
        return shoppingListItem.getIngredientID();
    }

    /**
     * The recipe ID is taken from the entry's group ID.
     */
    public long getRecipeID() {
        return shoppingListItem.getGroupID();
    }

    public String getRecipeName() {
        return shoppingListItem.getGroupName();
    }

    public ShoppingList getShoppingListItem() {
        return shoppingListItem;
    }

    public String getUnit() {
        return shoppingListItem.getUnit();
    }

    @Override
    public boolean isEnabled() {
        return (true);
    }

    @Override
    public int getViewType() {
        // Shares the DRAWER_MENU_ITEM ordinal as its view type with StainHelpListItem and
        // StainHelpResultItem. Rows from those items may therefore be offered here for reuse, and
        // the tag check in getView sorts them out.
        return (ListItemType.DRAWER_LIST.DRAWER_MENU_ITEM.ordinal());
    }

    @Override
    public View getView(View convertView, int p) {
        final ShoppingListIngredientViewHolder holder;

        if (convertView != null && convertView.getTag().getClass() == ShoppingListIngredientViewHolder.class) {
            holder = (ShoppingListIngredientViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_shopping_list_ingredient, null);
            holder = new ShoppingListIngredientViewHolder();
            holder.amount = convertView.findViewById(R.id.listitem_shopping_list_ingredient_amount);
            holder.name = convertView.findViewById(R.id.listitem_shopping_list_ingredient_name);
            holder.tick = convertView.findViewById(R.id.listitem_shopping_list_ingredient_tick);

            convertView.setTag(holder);
        }

        viewHolder = holder;
        viewHolder.tick.setSelected(shoppingListItem.isChecked());
        // Amount and unit are joined by one space; for example, amount 200 and unit g give "200
        // g".
        viewHolder.amount.setText(shoppingListItem.getAmount() + " " + shoppingListItem.getUnit());
        viewHolder.name.setText(shoppingListItem.getIngredientName());

        return convertView;
    }

    public boolean isSelected() {
        // Reads the tick of the last bound row rather than the entry's flag, so getView must have
        // run first.
        return viewHolder.tick.isSelected();
    }

    public void toggleSelected() {
        viewHolder.tick.setSelected(!viewHolder.tick.isSelected());
        shoppingListItem.setChecked(viewHolder.tick.isSelected());
    }

    public static class ShoppingListIngredientViewHolder {
        public TextView amount;
        public TextView name;
        public ImageView tick;
        public View divider;
    }
}
