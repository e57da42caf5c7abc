/*
 * Lists PopularRecipe records from Realm sorted by id and, when a row is tapped, opens the
 * matching Recipe in RecipeFragment. onViewCreated builds a new list and adapter and then fills
 * them, and the viewCreated flag keeps a fetch from running without a live view. Both the
 * new-search button and the back key show the previous entry of the activity's tab manager.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.PopularRecipe;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.listitem.PopularRecipeListItem;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class MostPopularRecipesFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {

    private List<ListItem> listItems;
    private ListItemAdapter listAdapter;
    /**
     * True only between onViewCreated and onDestroyView; fetchDataAndUpdateViews returns early
     * otherwise.
     */
    private boolean viewCreated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_most_popular_recipes, container, false);

        view.findViewById(R.id.recipe_search_result_new_search_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new list and adapter are built for every new view, and the adapter wraps this list so
        // refills appear after notifyDataSetChanged.
        listItems = new ArrayList<>();
        listAdapter = new ListItemAdapter(1, listItems);
        ListView listView = view.findViewById(R.id.recipe_search_result_list);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(itemClickListener);
        viewCreated = true;

        fetchDataAndUpdateViews();
    }

    private void fetchDataAndUpdateViews() {
        if (!viewCreated)
            return;

        RealmQuery<PopularRecipe> popularCooksQuery = KonsoleDataManager.getInstance().getRealm().where(PopularRecipe.class);

        // Sorts by id in ascending order, which sets the row order.
        popularCooksQuery.sort("id");

        RealmResults<PopularRecipe> cooks = popularCooksQuery.findAll();
        // Clears before refilling so rows are not duplicated when the fetch runs again.
        listItems.clear();
        for (PopularRecipe cook : cooks) {
            listItems.add(new PopularRecipeListItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), cook));
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.recipe_search_result_new_search_btn) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        ((MainActivityBase)getActivity()).getTabManager().showPrevious().commit();
        // Always reports true after showing the previous tab entry.
        return true;
    }

    //item clicked listener
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> a, final View v, final int position, long id) {

            // The lookup runs 50 ms later on the row view, using the position captured at click
            // time.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopularRecipe cook = ((PopularRecipeListItem)listItems.get(position)).getPopularRecipe();

                    // Skips rows whose record is null or no longer valid in Realm.
                    if (cook == null || !cook.isValid())
                        return;

                    Integer recipeId = cook.getRecipeId();
                    // A null, zero or negative recipe id opens nothing.
                    if (recipeId == null || recipeId <= 0)
                        return;

                    RealmQuery<Recipe> query = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
                    // The int id is boxed as a Long for the comparison, so 42 is matched as 42L.
                    query.equalTo("id", new Long(recipeId));

                    Recipe recipe = query.findFirst();

                    // When no Recipe has that id, the tap does nothing.
                    if (recipe != null)
                        ((MainActivityBase)getActivity()).getTabManager().show(RecipeFragment.class).setData(recipe).commit();
                }
            }, 50);
        }
    };
}
