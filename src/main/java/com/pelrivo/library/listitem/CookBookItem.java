/*
 * Binds one saved recipe to a row with its title and two toggle buttons, and handles those
 * buttons' clicks. getView reuses a tagged view holder when the recycled view carries one, stores
 * the inflater's context for later toasts, and registers this item as the click listener on both
 * buttons. A click on the shopping-list button adds or removes the recipe depending on the
 * button's selected state. A click on the remove button deletes the recipe from the cook book,
 * asks the owning fragment to reload its list and starts a user-store sync through the hosting
 * activity.
 */
package com.pelrivo.library.listitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.CookBookFragment;

import listkit.ui.list.base.item.ListItem;

public class CookBookItem implements ListItem, View.OnClickListener {

    private static final String TAG = CookBookItem.class.getSimpleName();

    private final LayoutInflater inflater;
    private CookBookViewHolder viewHolder;
    private Recipe recipe;
    private CookBookFragment parentFragment;
    private Context mContext;

    public CookBookItem(LayoutInflater inflater, CookBookFragment parentFragment, Recipe recipe) {
        this.inflater = inflater;
        this.parentFragment = parentFragment;
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public View getView(View convertView, int position) {

        // Only a view whose tag is exactly a CookBookViewHolder is reused; views tagged by other
        // item types are replaced by a fresh inflation.
        if (convertView != null && convertView.getTag().getClass() == CookBookViewHolder.class) {
            viewHolder = (CookBookViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_recipe_book, null);
            viewHolder = new CookBookViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.listitem_cook_book_recipe_name);
            viewHolder.cookBookButton = (ImageView) convertView.findViewById(R.id.listitem_cook_book_remove_button);
            viewHolder.shoppingListButton = (ImageView) convertView.findViewById(R.id.listitem_cook_book_shopping_list_button);
            convertView.setTag(viewHolder);
        }
        mContext = inflater.getContext();
        viewHolder.name.setText(recipe.getTxt());
        // The remove button is shown selected on every bind, while the shopping-list button is
        // reset from the recipe each time because a recycled view may carry another row's state.
        viewHolder.cookBookButton.setSelected(true);
        viewHolder.shoppingListButton.setSelected(recipe.isSavedInShoppingList());
        viewHolder.cookBookButton.setOnClickListener(this);
        viewHolder.shoppingListButton.setOnClickListener(this);
        return convertView;
    }

    @Override
    public int getViewType() {
        return ListItemType.DRAWER_LIST.DRAWER_MENU_ITEM.ordinal();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.listitem_cook_book_shopping_list_button) {
            Application.getTrackingHelper().track("Rezepte::Rezeptbuch", "Rezeptbuch_Einkaufsliste", "Sonstiges");
            // The button's selected state, not the recipe, decides the direction: unselected adds
            // the recipe with the value 1.0 and shows a toast, selected removes it.
            if (!v.isSelected()) {
                Recipe recipe = getRecipe();
                if (recipe != null) {
                    v.setSelected(true);
                    recipe.saveToShoppingList(1.0);
                    if (mContext != null) {
                        Toast.makeText(mContext, mContext.getString(R.string.save_to_shopping_list_text), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                v.setSelected(false);
                recipe.deleteFromShoppingList();

            }
        } else if (v.getId() == R.id.listitem_cook_book_remove_button) {
            Application.getTrackingHelper().track("Rezepte::Rezeptbuch", "Rezeptbuch_Rezept löschen", "Sonstiges");

            recipe.deleteFromCookBook();
            // The list is refreshed after the deletion so the removed row disappears; the cast
            // that follows requires the fragment to be hosted by a MainActivityBase.
            parentFragment.refreshList();
            ((MainActivityBase) parentFragment.getActivity()).putUserStoreSync();
        }
    }

    public static class CookBookViewHolder {
        public TextView name;
        public ImageView cookBookButton;
        public ImageView shoppingListButton;
    }
}
