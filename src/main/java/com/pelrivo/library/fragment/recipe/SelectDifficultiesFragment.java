/*
 * Lists every Difficulty stored in Realm, sorted by name, as rows the user can tick, and records
 * the picks in a RecipeFilters object. The filter comes either from getInstance, which also turns
 * on menu mode, or from onSetData. updateView builds the rows only once the view exists and a
 * filter is set, so those two calls may arrive in either order. Row clicks add or remove the row's
 * difficulty in the filter, and under a ProfileFragment parent a new pick first replaces the
 * previous one. The next button hands the filter to the first matching host, or outside menu mode
 * opens RecipeSearchResultsFragment through the tab manager.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.fragment.ProfileFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.SelectDifficultyListItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class SelectDifficultiesFragment extends Fragment implements IFragmentData, OnBackPressedListener
{
    /**
     * The caller's filter object: rows take their initial checked state from it, and clicks change
     * it in place through addDifficulty and removeDifficulty.
     */
    private RecipeFilters currentFilter;
    /**
     * Set at the end of onViewCreated and cleared in onDestroyView, so updateView does nothing
     * while there are no views to fill.
     */
    private boolean viewCreated;
    /**
     * Only getInstance sets this to true; it switches the header styling, the button labels and
     * where the next button delivers the filter.
     */
    private boolean showInMenu;
    /**
     * Turned on in onViewCreated when the parent fragment is a ProfileFragment.
     */
    private boolean onlyOneSelectable = false;

    private List<ListItem> listItems;
    private ListItemAdapter listAdapter;
    private RelativeLayout nextButton;

    /**
     * Rows are cast to SelectDifficultyListItem, which holds because updateView adds only that
     * type; toggle() returns the row's new checked state, and that decides between add and remove.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long index)
        {
            if (currentFilter != null)
            {
                if (!onlyOneSelectable) {
                    if (((SelectDifficultyListItem) listItems.get(position)).toggle())
                        currentFilter.addDifficulty(((SelectDifficultyListItem) listItems.get(position)).getDifficulty());
                    else
                        currentFilter.removeDifficulty(((SelectDifficultyListItem) listItems.get(position)).getDifficulty());
                }else{
                    // Example: the filter holds A and the user taps B. B toggles on, the loop
                    // finds the A row by id and toggles it off, A is removed, and then B is added.
                    // Only the filter's first difficulty is replaced this way.
                    if (((SelectDifficultyListItem) listItems.get(position)).toggle())
                    {
                        // only one difficulty may be selected: deselect the previous one first
                        if (currentFilter.getDifficulties().size() > 0)
                        {
                            Difficulty prevDiff = currentFilter.getDifficulties().get(0);
                            for (ListItem item : listItems)
                            {
                                SelectDifficultyListItem diffItem = (SelectDifficultyListItem) item;
                                // Rows are matched on id, and the loop toggles every matching row
                                // rather than stopping at the first.
                                if (diffItem.getDifficulty().getId() == prevDiff.getId())
                                    diffItem.toggle();
                            }
                            currentFilter.removeDifficulty(prevDiff);
                        }
                        currentFilter.addDifficulty(((SelectDifficultyListItem) listItems.get(position)).getDifficulty());
                    }
                    else
                        currentFilter.removeDifficulty(((SelectDifficultyListItem) listItems.get(position)).getDifficulty());
                }
            }
            // The button text and arrow are fully opaque only while the filter holds at least one
            // difficulty; at half opacity the button still receives clicks.
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_text).setAlpha(currentFilter.getDifficulties().size() > 0 ? 1f : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setAlpha(currentFilter.getDifficulties().size() > 0 ? 1f : 0.5f);

        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            // Both buttons share this listener and are told apart by view id.
            if (v.getId() == R.id.recipe_search_select_categories_next_btn)
            {
                // In menu mode the first matching host wins: a ReporterUploadFormFragment parent,
                // then a RecipeSearchResultsFragment as the activity's current fragment, then a
                // ProfileFragment parent; if none matches, the click does nothing.
                if (showInMenu){
                    if (getParentFragment() instanceof ReporterUploadFormFragment)
                        ((ReporterUploadFormFragment)getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment)
                        ((RecipeSearchResultsFragment) ((MainActivityBase)getActivity()).getCurrentFragment()).finishAddFilter(currentFilter);
                    else if (getParentFragment() instanceof ProfileFragment){
                        // The profile receives the selected list, or null when nothing is
                        // selected.
                        if (currentFilter.getDifficulties().size() > 0){
                            ((ProfileFragment)getParentFragment()).hideOverlayFragment(
                                    currentFilter.getDifficulties());
                        }else{
                            ((ProfileFragment)getParentFragment()).hideOverlayFragment(null);
                        }
                    }

                }else if (currentFilter.getDifficulties().size() > 0){
                    ((MainActivityBase) getActivity()).getTabManager()
                            .show(RecipeSearchResultsFragment.class)
                            .setData(currentFilter)
                            .commit();
                }
            }
            else if (v.getId() == R.id.recipe_search_select_categories_back_btn)
            {
                // Cancel behaves exactly like the system back press.
                onBackPressed();
            }
        }
    };

    /**
     * Creates the menu-mode variant; the filter is kept by reference, so the caller's object is
     * the one that row clicks change.
     */
    public static SelectDifficultiesFragment getInstance(RecipeFilters filter)
    {
        SelectDifficultiesFragment fragment = new SelectDifficultiesFragment();
        fragment.showInMenu = true;
        fragment.currentFilter = filter;
        return fragment;
    }

    /**
     * Requeries Realm on every call, so the rows follow the stored difficulties; a row is checked
     * when the filter's list contains that difficulty.
     */
    private void updateView()
    {
        if (viewCreated && currentFilter != null)
        {
            Realm realm = KonsoleDataManager.getInstance().getRealm();
            RealmQuery<Difficulty> query = realm.where(Difficulty.class);
            query.sort("name");
            List<Difficulty> difficulties = query.findAll();

            // Clearing first keeps repeated onSetData calls from duplicating rows.
            listItems.clear();
            for (Difficulty diff : difficulties)
                listItems.add(new SelectDifficultyListItem(
                        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                        diff,
                        currentFilter.getDifficulties().contains(diff)));

            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_text).setAlpha(currentFilter.getDifficulties().size() > 0 ? 1f : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setAlpha(currentFilter.getDifficulties().size() > 0 ? 1f : 0.5f);

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Under a profile parent this closes the overlay with null, so no selection is passed back;
     * otherwise the tab manager returns to the previous tab. Returning true marks the back press
     * as handled.
     */
    @Override
    public boolean onBackPressed()
    {
        if (getParentFragment() instanceof ProfileFragment){
            ((ProfileFragment)getParentFragment()).hideOverlayFragment(null);
        }else{
            ((MainActivityBase) getActivity()).getTabManager()
                    .showPrevious()
                    .commit();
        }

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.recipe_search_select_categories, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so that a later onSetData does not touch the views of the destroyed layout.
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... args)
    {
        // Only the first argument is read, and it must be a RecipeFilters or the cast fails.
        currentFilter = (RecipeFilters) args[0];
        updateView();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        // Menu mode gives the layout a rounded header, filter icon and difficulty texts, and
        // replaces the arrows with Cancel and Finish labels.
        if (showInMenu)
        {
            v.findViewById(R.id.recipe_search_select_categories_header_box).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_rounded_corners));
            v.setPadding(DisplayHelper.dpToPx(getContext(), 10f), DisplayHelper.dpToPx(getContext(), 10f), DisplayHelper.dpToPx(getContext(), 10f), 0);
            ((ImageView) v.findViewById(R.id.recipe_search_select_categories_header_icon))
                    .setImageResource(Application.getResourceHelper().getDrawableResource("ic_filter"));
            ((TextView) v.findViewById(R.id.recipe_search_select_categories_title))
                    .setText(getString(R.string.recipe_search_add_difficulty_title));
            ((TextView) v.findViewById(R.id.recipe_search_select_categories_sub_title))
                    .setText(getString(R.string.recipe_search_start_difficulty));
            v.findViewById(R.id.recipe_search_select_categories_back_btn_arrow).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.recipe_search_select_categories_back_btn_text)).setText(getString(R.string.button_cancel));
            v.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.recipe_search_select_categories_next_btn_text)).setText(getString(R.string.button_finish));
        }

        // This is decided before the listeners are attached, so every click already sees the
        // single-selection rule.
        if (getParentFragment() instanceof ProfileFragment){
            onlyOneSelectable = true;
        }
        // A new list and adapter are made for each view; the adapter wraps this list, so
        // updateView's in-place changes show after notifyDataSetChanged.
        listItems = new ArrayList<>();
        listAdapter = new ListItemAdapter(1, listItems);

        ((ListView) v.findViewById(R.id.category_list)).setAdapter(listAdapter);
        ((ListView) v.findViewById(R.id.category_list)).setDivider(null);
        ((ListView) v.findViewById(R.id.category_list)).setOnItemClickListener(itemClickListener);
        v.findViewById(R.id.recipe_search_select_categories_back_btn).setOnClickListener(buttonClickListener);
        nextButton = (RelativeLayout) v.findViewById(R.id.recipe_search_select_categories_next_btn);
        nextButton.setOnClickListener(buttonClickListener);

        // The flag is set before updateView so its guard passes, which is when a filter from
        // getInstance is first rendered.
        viewCreated = true;
        updateView();
    }
}
