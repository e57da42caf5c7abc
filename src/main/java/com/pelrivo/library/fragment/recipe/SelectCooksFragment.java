/*
 * Lets the user pick cooks for a RecipeFilters. Every Cook stored in Realm is listed by name,
 * ticked when the filter already holds it. Each tap adds or removes the cook on the filter at once
 * through addCook and removeCook, and the next button only passes that filter on. Rows appear once
 * both the view exists and a filter is set, whichever of onViewCreated and onSetData comes last.
 * showInMenu chooses between a pop-up inside a search host and a full tab screen driven by the
 * activity's tab manager.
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
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.SelectCookListItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class SelectCooksFragment extends Fragment implements IFragmentData, OnBackPressedListener {
    private RecipeFilters currentFilter;
    /**
     * viewCreated keeps updateView away from views that do not exist, outside the span from
     * onViewCreated to onDestroyView. showInMenu is true only for instances built by getInstance.
     */
    private boolean viewCreated, showInMenu;
    private ListItemAdapter listAdapter;
    private List<ListItem> listItems;
    private RelativeLayout nextButton;

    /**
     * Pop-up factory: the filter is set up front, so the list fills as soon as the view is
     * created.
     */
    public static SelectCooksFragment getInstance(RecipeFilters filter) {
        SelectCooksFragment instance = new SelectCooksFragment();
        instance.showInMenu = true;
        instance.currentFilter = filter;
        return instance;
    }

    /**
     * Rebuilds every row from the database, ticking a row when the filter already contains that
     * cook. It returns early until both a view and a filter exist.
     */
    private void updateView() {
        if (!viewCreated || currentFilter == null) {
            return;
        }
        RealmQuery query = KonsoleDataManager.getInstance().getRealm().where(Cook.class);
        query.sort("name");
        List list = query.findAll();
        listItems.clear();
        for (Cook cook : (List<Cook>) list) {
            listItems.add(new SelectCookListItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), cook, currentFilter.getCooks().contains(cook)));
        }
        // Next is half opaque while the filter has no cooks, yet it stays clickable.
        nextButton.findViewById(R.id.recipe_search_select_cooks_next_btn_text).setAlpha(currentFilter.getCooks().size() > 0 ? 1.0f : 0.5f);
        nextButton.findViewById(R.id.recipe_search_select_cooks_next_btn_arrow).setAlpha(currentFilter.getCooks().size() > 0 ? 1.0f : 0.5f);
        // listItems is the list given to the adapter in onViewCreated and is refilled in place, so
        // the adapter must be notified.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // In pop-up mode, either the upload form's search or the current results screen is asked
        // to close its pop-up, first match only. In tab mode the tab manager goes back. Returns
        // true on every path.
        if (showInMenu) {
            if (getParentFragment() instanceof ReporterUploadFormFragment) {
                ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).hideAddFilterPopUp();
            }
        } else {
            ((MainActivityBase) getActivity()).getTabManager().showPrevious().commit();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recipe_search_select_cook, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that a later onSetData leaves the discarded views alone.
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... data) {
        // The first argument must be a RecipeFilters; an empty array or another type throws.
        currentFilter = (RecipeFilters) data[0];
        updateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pop-up styling: a rounded header with the filter icon and 10dp outer padding on three
        // sides. The arrows are hidden and the button labels become cancel and finish. With no
        // else branch, the tab presentation keeps the layout's own padding.
        if (this.showInMenu) {
            view.findViewById(R.id.recipe_search_select_cooks_header_box).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_rounded_corners));
            view.setPadding(DisplayHelper.dpToPx(getContext(), 10.0f), DisplayHelper.dpToPx(getContext(), 10.0f), DisplayHelper.dpToPx(getContext(), 10.0f), 0);
            ((ImageView) view.findViewById(R.id.recipe_search_select_cooks_header_icon)).setImageResource(Application.getResourceHelper().getDrawableResource("ic_filter"));
            ((TextView) view.findViewById(R.id.recipe_search_select_cooks_title)).setText(getString(R.string.recipe_search_add_filter_title));
            view.findViewById(R.id.recipe_search_select_cooks_back_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_cooks_back_btn_text)).setText(getString(R.string.button_cancel));
            view.findViewById(R.id.recipe_search_select_cooks_next_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_cooks_next_btn_text)).setText(getString(R.string.button_finish));
        }
        // A new list and adapter are made for each view; updateView fills the list.
        listItems = new ArrayList<>();
        listAdapter = new ListItemAdapter(1, listItems);
        ((ListView) view.findViewById(R.id.cook_list)).setAdapter(listAdapter);
        ((ListView) view.findViewById(R.id.cook_list)).setDivider(null);
        ((ListView) view.findViewById(R.id.cook_list)).setOnItemClickListener(itemClickListener);
        view.findViewById(R.id.recipe_search_select_cooks_back_btn).setOnClickListener(buttonClickListener);
        nextButton = (RelativeLayout) view.findViewById(R.id.recipe_search_select_cooks_next_btn);
        nextButton.setOnClickListener(buttonClickListener);
        // Set before updateView, which would otherwise return early.
        viewCreated = true;
        updateView();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentFilter != null) {
                // The filter is edited on each tap, so its cook list already holds the selection
                // when next is pressed. There is no separate copy to commit.
                if (((SelectCookListItem)listItems.get(position)).toggle()) {
                    currentFilter.addCook(((SelectCookListItem)listItems.get(position)).getCookDataObject());
                } else {
                    currentFilter.removeCook(((SelectCookListItem)listItems.get(position)).getCookDataObject());
                }
            }
            nextButton.findViewById(R.id.recipe_search_select_cooks_next_btn_text).setAlpha(currentFilter.getCooks().size() > 0 ? 1.0f : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_cooks_next_btn_arrow).setAlpha(currentFilter.getCooks().size() > 0 ? 1.0f : 0.5f);
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In pop-up mode, next forwards the filter to the first matching host. In tab mode it
            // opens the results tab only when at least one cook is chosen.
            if (v.getId() == R.id.recipe_search_select_cooks_next_btn) {
                if (showInMenu) {
                    if (getParentFragment() instanceof ReporterUploadFormFragment) {
                        ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                        ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).finishAddFilter(currentFilter);
                    }
                } else {
                    if (currentFilter.getCooks().size() > 0) {
                        ((MainActivityBase) getActivity()).getTabManager().show(RecipeSearchResultsFragment.class).setData(currentFilter).commit();
                    }
                }
            } else if (v.getId() == R.id.recipe_search_select_cooks_back_btn) {
                // Back shares onBackPressed, so cancel and the system back key close the screen
                // the same way.
                onBackPressed();
            }
        }
    };
}
