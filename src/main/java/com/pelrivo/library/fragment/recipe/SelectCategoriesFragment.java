/*
 * Lets the user pick recipe categories for a RecipeFilters. Every stored Category is read from
 * Realm, sorted by name and shown as a checkable row, ticked when the filter already holds it.
 * Taps edit a separate working list, selectedCategories. Only the next button writes that list
 * back into the filter and hands the filter to the host. Rows appear once both the view exists and
 * a filter is set, whichever of onViewCreated and onSetData comes last. showInMenu chooses between
 * a pop-up inside a host screen and a full tab screen driven by the activity's tab manager.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.fragment.ProfileFragment;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.SelectCategoryListItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class SelectCategoriesFragment extends Fragment implements IFragmentData, OnBackPressedListener {
    private RecipeFilters currentFilter;
    /**
     * viewCreated is true only between onViewCreated and onDestroyView, and keeps updateView away
     * from views that do not exist. showInMenu is set only by getInstance, so an instance made any
     * other way uses the tab-screen branches.
     */
    private boolean viewCreated, showInMenu;
    private ListItemAdapter listAdapter;
    private List<ListItem> listItems;
    /**
     * Working copy of the chosen categories; the filter itself changes only when the next button
     * is pressed.
     */
    private List<Category> selectedCategories = new ArrayList<>();
    /**
     * Set in onViewCreated when the parent is a ProfileFragment, which turns the list into single
     * choice.
     */
    private boolean onlyOneSelectable = false;
    /**
     * Kept so the text and arrow inside it can be dimmed while nothing is selected.
     */
    private RelativeLayout nextButton;

    /**
     * Pop-up factory: the filter is set up front, so the list fills as soon as the view is
     * created, without a later onSetData.
     */
    public static SelectCategoriesFragment getInstance(RecipeFilters filter) {
        SelectCategoriesFragment instance = new SelectCategoriesFragment();
        instance.showInMenu = true;
        instance.currentFilter = filter;
        return instance;
    }

    /**
     * Rebuilds every row from the database and reloads the working copy from the filter, which
     * discards any taps not yet committed. It returns with no effect until both a view and a
     * filter exist.
     */
    private void updateView() {
        if (!viewCreated || currentFilter == null) {
            return;
        }
        RealmQuery query = KonsoleDataManager.getInstance().getRealm().where(Category.class);
        query.sort("name");
        List list = query.findAll();
        // Copying the categories, rather than holding the filter's own list, leaves the filter as
        // it was while the user taps rows.
        selectedCategories.clear();
        for (Category category : currentFilter.getCategories()) {
            selectedCategories.add(category);
        }
        listItems.clear();
        for (Category category : (List<Category>) list) {
            listItems.add(new SelectCategoryListItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), category, selectedCategories.contains(category)));
        }
        // The next button is drawn at half opacity while the selection is empty, but its click
        // listener stays attached.
        nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_text).setAlpha(selectedCategories.size() > 0 ? 1.0f : 0.5f);
        nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setAlpha(selectedCategories.size() > 0 ? 1.0f : 0.5f);
        // listItems is the list given to the adapter in onViewCreated and is refilled in place, so
        // the adapter has to be told it changed.
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // In pop-up mode the host showing this fragment is asked to close it. Hosts are tried in
        // this order and only the first match is handled. In tab mode the tab manager returns to
        // the previous screen.
        if (showInMenu) {
            if (getParentFragment() instanceof CookingEventFormFragment) {
                ((CookingEventFormFragment) getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (getParentFragment() instanceof ReporterUploadFormFragment) {
                ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (getParentFragment() instanceof ProfileFragment) {
                ((ProfileFragment) getParentFragment()).hideOverlayFragment(null);
            } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).hideAddFilterPopUp();
            }
        } else {
            ((MainActivityBase) getActivity()).getTabManager().showPrevious().commit();
        }
        // Returns true on every path, including when no host in the chain matched.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recipe_search_select_categories, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that an onSetData arriving after the view is gone does not reach the old
        // nextButton and adapter.
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... data) {
        // Expects a RecipeFilters as the first argument; an empty array or another type throws.
        currentFilter = (RecipeFilters) data[0];
        updateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pop-up styling: 10dp outer padding on three sides and a rounded header with the filter
        // icon. A negative 10dp margin pulls the header texts left. The back and next arrows are
        // hidden and the button labels become cancel and finish.
        if (this.showInMenu) {
            view.setPadding(DisplayHelper.dpToPx(getContext(), 10.0f), DisplayHelper.dpToPx(getContext(), 10.0f), DisplayHelper.dpToPx(getContext(), 10.0f), 0);
            view.findViewById(R.id.recipe_search_select_categories_header_box).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_rounded_corners));
            ((ImageView) view.findViewById(R.id.recipe_search_select_categories_header_icon)).setImageResource(Application.getResourceHelper().getDrawableResource("ic_filter"));
            view.findViewById(R.id.recipe_search_select_categories_header_icon).setPadding(0, DisplayHelper.dpToPx(getContext(), 7.5f), DisplayHelper.dpToPx(getContext(), 15.0f), DisplayHelper.dpToPx(getContext(), 7.5f));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(DisplayHelper.dpToPx(getContext(), -10.0f), 0, 0, 0);
            view.findViewById(R.id.recipe_search_select_categories_header_texts).setLayoutParams(params);
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_title)).setText(getString(R.string.recipe_search_add_filter_title));
            view.findViewById(R.id.recipe_search_select_categories_back_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_back_btn_text)).setText(getString(R.string.button_cancel));
            view.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_next_btn_text)).setText(getString(R.string.button_finish));
        } else {
            // As a full screen, only the list gets 10dp side padding.
            view.findViewById(R.id.category_list).setPadding(DisplayHelper.dpToPx(getContext(), 10.0f), 0, DisplayHelper.dpToPx(getContext(), 10.0f), 0);
        }
        if (getParentFragment() instanceof ProfileFragment) {
            // Single choice applies under a Profile parent whichever presentation is used.
            onlyOneSelectable = true;
        }
        // A new list and adapter are made for each view, so rows from a destroyed view are never
        // reused; updateView fills them.
        listItems = new ArrayList<>();
        listAdapter = new ListItemAdapter(1, listItems);
        ((ListView) view.findViewById(R.id.category_list)).setAdapter(listAdapter);
        ((ListView) view.findViewById(R.id.category_list)).setDivider(null);
        ((ListView) view.findViewById(R.id.category_list)).setOnItemClickListener(itemClickListener);
        view.findViewById(R.id.recipe_search_select_categories_back_btn).setOnClickListener(buttonClickListener);
        nextButton = (RelativeLayout) view.findViewById(R.id.recipe_search_select_categories_next_btn);
        nextButton.setOnClickListener(buttonClickListener);
        // Must be set before updateView, which would otherwise return early.
        viewCreated = true;
        updateView();
    }

    /**
     * Toggles the tapped row and mirrors its new state into selectedCategories. When no filter is
     * set, taps change nothing, but the button opacity is still recomputed.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentFilter != null) {
                if (onlyOneSelectable) {
                    // When toggle reports the row as now ticked, the earlier choice is unticked so
                    // that one row stays selected. Example: with A selected, tapping B ticks B,
                    // finds A's row by id and unticks it, and the list goes from [A] to [B].
                    if (((SelectCategoryListItem)listItems.get(position)).toggle()) {
                        // single selection: deselect the previously selected category first
                        if (selectedCategories.size() > 0) {
                            Category firstSelected = (Category) selectedCategories.get(0);
                            for (ListItem item : listItems) {
                                // Rows are matched by category id.
                                if (((SelectCategoryListItem) item).getCategoryDataObject().getId() == firstSelected.getId()) {
                                    ((SelectCategoryListItem) item).toggle();
                                }
                            }
                            selectedCategories.remove(firstSelected);
                        }
                        selectedCategories.add(((SelectCategoryListItem) listItems.get(position)).getCategoryDataObject());
                    } else {
                        // Tapping the ticked row unticks it, which leaves no selection in
                        // single-choice mode.
                        selectedCategories.remove(((SelectCategoryListItem) listItems.get(position)).getCategoryDataObject());
                    }
                } else {
                    if (((SelectCategoryListItem) listItems.get(position)).toggle()) {
                        selectedCategories.add(((SelectCategoryListItem) listItems.get(position)).getCategoryDataObject());
                    } else {
                        selectedCategories.remove(((SelectCategoryListItem) listItems.get(position)).getCategoryDataObject());
                    }
                }
            }
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_text).setAlpha(selectedCategories.size() > 0 ? 1.0f : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setAlpha(selectedCategories.size() > 0 ? 1.0f : 0.5f);
        }
    };

    /**
     * Handles both footer buttons. Next commits the working list into the filter and passes the
     * filter on. Back reuses onBackPressed, so cancel and the system back key close the screen the
     * same way.
     */
    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.recipe_search_select_categories_next_btn) {
                // The filter receives the working list before any host is called, so every branch
                // below reads the committed selection.
                currentFilter.setCategories(selectedCategories);
                if (showInMenu) {
                    if (getParentFragment() instanceof CookingEventFormFragment) {
                        ((CookingEventFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    } else if (getParentFragment() instanceof ReporterUploadFormFragment) {
                        ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                        ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).finishAddFilter(currentFilter);
                    } else if (getParentFragment() instanceof ProfileFragment) {
                        // The Profile host gets the category list, or null when the selection is
                        // empty; null is also what onBackPressed passes on cancel.
                        if (currentFilter.getCategories().size() > 0) {
                            ((ProfileFragment) getParentFragment()).hideOverlayFragment(currentFilter.getCategories());
                        } else {
                            ((ProfileFragment) getParentFragment()).hideOverlayFragment(null);
                        }
                    }
                } else {
                    // In tab mode an empty selection does nothing; otherwise the results tab is
                    // shown with the updated filter.
                    if (currentFilter.getCategories().size() > 0) {
                        ((MainActivityBase) getActivity()).getTabManager().show(RecipeSearchResultsFragment.class).setData(currentFilter).commit();
                    }
                }
            } else if (v.getId() == R.id.recipe_search_select_categories_back_btn) {
                onBackPressed();
            }
        }
    };
}
