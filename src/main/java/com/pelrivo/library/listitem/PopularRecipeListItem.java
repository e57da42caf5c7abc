/*
 * Renders a popular recipe's name into a reusable search-result row, keeping one view holder per
 * recycled view.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.recipe.PopularRecipe;

import io.realm.RealmObject;

import listkit.ui.list.base.item.ListItem;

public class PopularRecipeListItem implements ListItem {

    private final LayoutInflater inflater;
    private PopularRecipe popularRecipe;
    private ViewHolder viewHolder;

    public PopularRecipeListItem(LayoutInflater inflater, PopularRecipe popularRecipe) {
        this.inflater = inflater;
        this.popularRecipe = popularRecipe;
    }

    public PopularRecipe getPopularRecipe() {
        return popularRecipe;
    }

    @Override
    public View getView(View convertView, int position) {

        // A recycled view is reused only when its tag is exactly this class's ViewHolder;
        // otherwise the row layout is inflated and tagged.
        if (convertView != null && convertView.getTag().getClass() == ViewHolder.class) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_recipe_search_result, null);
            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.recipe_search_result_name);
            convertView.setTag(viewHolder);
        }
        // The name is set only while the Realm object is still valid, for example not deleted and
        // with its Realm still open. If it is not valid, the row keeps whatever text the recycled
        // view already had.
        if (RealmObject.isValid(popularRecipe)) {
            viewHolder.name.setText(popularRecipe.getName());
        }
        return convertView;
    }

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
