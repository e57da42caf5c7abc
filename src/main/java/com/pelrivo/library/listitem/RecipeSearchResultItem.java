/*
 * Renders a recipe's text into a search-result row, reusing the holder stored in a recycled view's
 * tag.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.recipe.Recipe;

import listkit.ui.list.base.item.ListItem;

public class RecipeSearchResultItem implements ListItem {
    private static final String TAG = RecipeSearchResultItem.class.getSimpleName();
    private final LayoutInflater inflater;
    private Recipe recipe;
    private ViewHolder viewHolder;

    public RecipeSearchResultItem(LayoutInflater inflater, Recipe recipe) {
        this.inflater = inflater;
        this.recipe = recipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    @Override
    public View getView(View convertView, int position) {

        // A recycled view is reused only when its tag's class is exactly ViewHolder. Otherwise the
        // layout is inflated and the new holder is set as its tag, so the lookups run once per
        // view.
        if (convertView != null && convertView.getTag().getClass() == ViewHolder.class) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_recipe_search_result, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.recipe_search_result_name);
            convertView.setTag(viewHolder);
        }
        // The text is set on every bind because a recycled view still shows the previous row's
        // recipe.
        viewHolder.name.setText(recipe.getTxt());
        return convertView;
    }

    /**
     * Returns 0, the same type as several other items, so a list mixing them may hand this item
     * their views; the tag check in getView guards against that.
     */
    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    public static class ViewHolder {
        public TextView name;
    }
}
