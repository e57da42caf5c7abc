/*
 * Lists the recipes saved in the recipe book and opens a recipe when its row is tapped.
 * onViewCreated creates the adapter over listItems and calls refreshList, which refills that list
 * from LocalDocumentStore. The list is also rebuilt each time the fragment becomes visible. Rows
 * are CookBookItem objects, and a tap passes the row's Recipe to RecipeFragment through the
 * activity's tab manager.
 */
package com.pelrivo.library.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.recipe.RecipeFragment;
import com.pelrivo.library.listitem.CookBookItem;
import com.pelrivo.tools.library.widgets.IFragmentState;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class CookBookFragment extends Fragment implements IFragmentState
{

    public static final String TAG = CookBookFragment.class.getSimpleName();
    private TextView tv_emptyList; //!< text view for alternative text display, if recipe list is empty
    private List<ListItem> listItems = new ArrayList<>(); //!< list of all recipe book entries as list items
    private ListItemAdapter listAdapter = null; //!< instance of the list view adapter
    private boolean viewCreated;

    /**
     * Returns a new fragment on every call; nothing is cached.
     */
    public static CookBookFragment getInstance()
    {
        Log.i(TAG, "getInstance");
        return new CookBookFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cook_book, container, false);
        Log.i(TAG, "onCreateView");

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A fresh list and adapter are made for each new view. The adapter holds this same list
        // object, so refreshList must change it in place rather than replace it.
        listItems = new ArrayList<>();
        listAdapter = new ListItemAdapter(1, this.listItems);
        ((ListView)view.findViewById(R.id.cook_book_main_list)).setAdapter(this.listAdapter);
        ((ListView)view.findViewById(R.id.cook_book_main_list)).setOnItemClickListener(itemClickListener);
        tv_emptyList = (TextView)view.findViewById(R.id.tv_empty_list_fragment_cookbook);

        viewCreated = true;

        refreshList();
    }

    @Override
    public void onVisibilityChange(boolean visible)
    {
        if(visible)
        {
            Application.getTrackingHelper().track("Rezepte::Rezeptbuch", "Rezeptbuch", "Sonstiges");
        }

        // Becoming visible also triggers a refresh, so recipes added to the book elsewhere show up
        // when the fragment is shown again.
        if(visible){
            refreshList();
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        // position indexes listItems directly; the cast holds because refreshList adds only
        // CookBookItem entries.
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
        {
            ((MainActivityBase)getActivity()).getTabManager().show(RecipeFragment.class)
                    .setData(((CookBookItem) listItems.get(position)).getRecipe()).commit();
        }
    };

    public void refreshList()
    {
        if(viewCreated)
        {
            // Cleared first so repeated refreshes rebuild the list instead of appending
            // duplicates.
            listItems.clear();

            List<Recipe> cookBookItems = null;

            // If the store has no instance, the list stays empty and the empty-list text is shown.
            if (LocalDocumentStore.getInstance() != null)
            {
                cookBookItems = LocalDocumentStore.getInstance().getRecipesFromRecipeBook();
            }

            if(cookBookItems != null)
            {
                for(Recipe recipe : cookBookItems)
                {
                    CookBookItem cbItem = new CookBookItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), this, recipe);
                    listItems.add(cbItem);
                }
            }

            // The adapter must be notified after the shared list changes; the empty text is
            // visible exactly when no recipe was added.
            listAdapter.notifyDataSetChanged();
            tv_emptyList.setVisibility(listItems.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
