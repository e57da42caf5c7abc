/*
 * Lets the user pick ingredient groups for a recipe filter from a name-sorted list read from
 * Realm, narrowed as they type, and writes the picks back into the filter. It runs in two modes.
 * When built by getInstance it acts as a popup inside a recipe search host and reports to
 * whichever host it finds. When built by the plain constructor it acts as a tab screen and moves
 * on to the search results. updateView needs both a created view and a filter, so onViewCreated
 * and onSetData both call it and whichever runs second fills the list.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.pelrivo.library.data.v2.IngredientGroup;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.SelectIngredientListItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class SelectIngredientFragment extends Fragment implements IFragmentData, OnBackPressedListener {

    /**
     * Working copy of the picks. updateView reloads it from the filter, list clicks change it, and
     * Next hands it to the filter.
     */
    private List<IngredientGroup> selectedIngredients = new ArrayList<>();
    /**
     * Every IngredientGroup sorted by name from the last Realm query; it stays null until
     * updateView first gets past its guard, which the search watcher checks for.
     */
    private List<IngredientGroup> ingredients;
    /**
     * Rows currently shown, so a click position indexes this list and not ingredients; the search
     * watcher rebuilds it on each keystroke.
     */
    private List<ListItem> listItems;
    private ListItemAdapter listAdapter;
    private boolean viewCreated;
    private RecipeFilters currentFilter;
    /**
     * Only getInstance sets this to true; the plain constructor leaves it false, which picks tab
     * mode in onBackPressed, Next and onViewCreated.
     */
    private boolean showInMenu;
    private RelativeLayout nextButton;

    public SelectIngredientFragment() {

    }

    public static SelectIngredientFragment getInstance(RecipeFilters currentFilter) {
        SelectIngredientFragment fragment = new SelectIngredientFragment();
        fragment.showInMenu = true;
        fragment.currentFilter = currentFilter;
        return fragment;
    }

    private void updateView() {
        if (!viewCreated || currentFilter == null) {
            return;
        }

        RealmQuery<IngredientGroup> query = KonsoleDataManager.getInstance().getRealm().where(IngredientGroup.class);
        query.sort("name");
        this.ingredients = query.findAll();

        // Picks are reloaded from the filter, so clicks not yet confirmed with Next are dropped on
        // each refresh.
        this.selectedIngredients.clear();
        for (IngredientGroup category : this.currentFilter.getIngredients()) {
            this.selectedIngredients.add(category);
        }

        // Shows every usable group and ignores any text already in the search box; unlike the
        // search watcher it does not skip groups with a null name.
        this.listItems.clear();
        for (IngredientGroup ingredient : this.ingredients) {
            if (ingredient.isUsableAsFilter()) {
                // Each row starts checked when its group is among the current picks.
                this.listItems.add(new SelectIngredientListItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), ingredient, this.selectedIngredients.contains(ingredient)));
            }
        }
        // Next is fully opaque with at least one pick and dimmed otherwise, so 0 picks gives 0.5
        // alpha and 2 picks gives 1.
        this.nextButton.findViewById(R.id.recipe_search_select_ingredients_next_btn_text).setAlpha(this.selectedIngredients.size() > 0 ? 1 : 0.5f);
        this.nextButton.findViewById(R.id.recipe_search_select_ingredients_next_btn_arrow).setAlpha(this.selectedIngredients.size() > 0 ? 1 : 0.5f);
        this.listAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onBackPressed() {
        // Popup mode closes the host's add-filter popup; tab mode goes back to the previous tab.
        if (this.showInMenu) {
            // A CookingEventFormFragment or ReporterUploadFormFragment parent is checked before
            // the activity's current fragment; if none of the three matches, nothing is hidden.
            if (this.getParentFragment() instanceof CookingEventFormFragment) {
                ((CookingEventFormFragment) this.getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (this.getParentFragment() instanceof ReporterUploadFormFragment) {
                ((ReporterUploadFormFragment) this.getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (((MainActivityBase) this.getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                ((RecipeSearchResultsFragment) ((MainActivityBase) this.getActivity()).getCurrentFragment()).hideAddFilterPopUp();
            }
        } else {
            ((MainActivityBase) this.getActivity()).getTabManager().showPrevious().commit();
        }
        // Returns true on every path, so the back press is always reported as handled.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recipe_search_select_ingredients, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that an onSetData arriving after the view is gone returns early from
        // updateView and leaves the old views alone.
        this.viewCreated = false;
    }

    @Override
    public void onSetData(Object... objects) {
        // Only the first argument is read, and it must be a RecipeFilters or the cast throws a
        // ClassCastException.
        this.currentFilter = (RecipeFilters) objects[0];
        this.updateView();
    }

    /**
     * toggle returns the row's new state: true adds its group to the picks and false removes it.
     * With no filter yet the picks are left alone, but Next's alpha is still refreshed.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (currentFilter != null) {
                if (((SelectIngredientListItem) listItems.get(position)).toggle()) {
                    selectedIngredients.add(((SelectIngredientListItem) listItems.get(position)).getIngredientDataObject());
                } else {
                    selectedIngredients.remove(((SelectIngredientListItem) listItems.get(position)).getIngredientDataObject());
                }
            }
            // Same rule as updateView: 0.5 alpha with no picks, 1 with any.
            nextButton.findViewById(R.id.recipe_search_select_ingredients_next_btn_text).setAlpha(selectedIngredients.size() > 0 ? 1 : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_ingredients_next_btn_arrow).setAlpha(selectedIngredients.size() > 0 ? 1 : 0.5f);
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.recipe_search_select_ingredients_next_btn) {
                if (currentFilter == null) {
                    return;
                }

                // Picks are written into the filter before a host or the results screen receives
                // it.
                currentFilter.setIngredients(selectedIngredients);
                // Popup mode hands the filter to the first matching host even with no picks. Tab
                // mode opens the results screen only when the filter holds at least one ingredient
                // and otherwise stays on this screen.
                if (showInMenu) {
                    if (getParentFragment() instanceof CookingEventFormFragment) {
                        ((CookingEventFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    } else if (getParentFragment() instanceof ReporterUploadFormFragment) {
                        ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                        ((RecipeSearchResultsFragment)((MainActivityBase)getActivity()).getCurrentFragment()).finishAddFilter(currentFilter);
                    }
                } else {
                    if (currentFilter.getIngredients().size() > 0) {
                        ((MainActivityBase) getActivity()).getTabManager().show(RecipeSearchResultsFragment.class).setData(currentFilter).commit();
                    }
                }
            } else if (view.getId() == R.id.recipe_search_select_ingredients_back_btn) {
                // Back shares onBackPressed's handling, so it cancels in popup mode or returns to
                // the previous tab.
                onBackPressed();
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Popup mode restyles the header as a rounded box with the filter icon, relabels the
        // buttons as cancel and finish, and hides both arrows; tab mode only pads the list on its
        // sides.
        if(this.showInMenu) {
            view.setPadding(
                    DisplayHelper.dpToPx(this.getContext(), 10),
                    DisplayHelper.dpToPx(this.getContext(), 10),
                    DisplayHelper.dpToPx(this.getContext(), 10),
                    0
            );
            view.findViewById(R.id.recipe_search_select_ingredients_header_box).setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.header_rounded_corners));
            ((ImageView) view.findViewById(R.id.recipe_search_select_ingredients_header_icon)).setImageResource(Application.getResourceHelper().getDrawableResource("ic_filter"));
            view.findViewById(R.id.recipe_search_select_ingredients_header_icon).setPadding(
                    0,
                    DisplayHelper.dpToPx(this.getContext(), 7.5f),
                    DisplayHelper.dpToPx(this.getContext(), 15),
                    DisplayHelper.dpToPx(this.getContext(), 7.5f)
            );
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The negative 10 dp left margin pulls the header texts back toward the icon, whose
            // right padding is 15 dp.
            layoutParams.setMargins(DisplayHelper.dpToPx(this.getContext(), -10), 0, 0, 0);
            view.findViewById(R.id.recipe_search_select_ingredients_header_texts).setLayoutParams(layoutParams);
            ((TextView) view.findViewById(R.id.recipe_search_select_ingredients_title)).setText(getString(R.string.recipe_search_add_filter_title));
            view.findViewById(R.id.recipe_search_select_ingredients_back_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_ingredients_back_btn_text)).setText(getString(R.string.button_cancel));
            view.findViewById(R.id.recipe_search_select_ingredients_next_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_ingredients_next_btn_text)).setText(getString(R.string.button_finish));
        } else {
            view.findViewById(R.id.ingredient_list).setPadding(
                    DisplayHelper.dpToPx(this.getContext(), 10),
                    0,
                    DisplayHelper.dpToPx(this.getContext(), 10),
                    0
            );
        }
        this.listItems = new ArrayList<>();
        // The adapter shares the listItems list, so each rebuild only needs notifyDataSetChanged;
        // both must exist before updateView fills them.
        this.listAdapter = new ListItemAdapter(1, this.listItems);
        ((ListView) view.findViewById(R.id.ingredient_list)).setAdapter(this.listAdapter);
        ((ListView) view.findViewById(R.id.ingredient_list)).setDivider(null);
        ((ListView) view.findViewById(R.id.ingredient_list)).setOnItemClickListener(itemClickListener);
        ((EditText) view.findViewById(R.id.recipe_search_select_ingredients_search_text)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Rebuilt on every keystroke with a case-insensitive substring match on the name.
                // Empty text matches every named group usable as a filter. Before the first updateView, ingredients
                // is null and the list stays empty.
                listItems.clear();
                if (ingredients != null) {
                    for (IngredientGroup ingredient : ingredients) {
                        if (ingredient.getName() != null && ingredient.isUsableAsFilter()) {
                            // Both sides are lowercased, so typing "TOM" matches a group named
                            // "Tomato".
                            if (ingredient.getName().toLowerCase().contains(s.toString().toLowerCase())) {
                                listItems.add(new SelectIngredientListItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), ingredient, selectedIngredients.contains(ingredient)));
                            }

                        }
                    }
                }
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        view.findViewById(R.id.recipe_search_select_ingredients_back_btn).setOnClickListener(this.buttonClickListener);
        // Assigned before updateView runs, because updateView sets the alpha of its text and
        // arrow.
        this.nextButton = view.findViewById(R.id.recipe_search_select_ingredients_next_btn);
        this.nextButton.setOnClickListener(this.buttonClickListener);
        // Set last so that updateView below, and any later onSetData, finds every view field
        // ready.
        this.viewCreated = true;
        this.updateView();
    }

}
