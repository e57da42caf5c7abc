/*
 * Shows recipe search results from the Realm store, narrowed by a RecipeFilters object, put in one
 * of four orders and further narrowed by text typed in a search box. applyFilters turns the filter
 * into removable chips and a Realm query, stores the results, and hands off to updateList, which
 * sorts them, applies the search text and refills the list the adapter displays. Bottom sheets for
 * adding filters and for changing the sort slide in and out over the results. A tapped result
 * either opens a recipe tab or, when launched for a form, is passed back to the parent form
 * fragment; a back press in that flow passes back null.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.IngredientGroup;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage3;
import com.pelrivo.library.listitem.RecipeSearchResultItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

import platform.app.common.text.StringHelper;

public class RecipeSearchResultsFragment extends Fragment implements IFragmentData, View.OnClickListener, OnBackPressedListener {

	private LayoutInflater inflater;
	/**
	 * The same list instance is handed to the adapter in onViewCreated, and updateList clears and
	 * refills it in place rather than replacing it, so the adapter always sees the current items.
	 */
	private List<ListItem> listItems;
	private LinearLayout container_scrollableFilter;
	private EditText searchText;
	/**
	 * Latest query result from applyFilters. It stays null until the first query runs, and
	 * updateList does nothing while it is null. Each sort reassigns it to a sorted result.
	 */
	private RealmResults<Recipe> recipes;
	private RelativeLayout addFiltersMenu;
	private RelativeLayout addFilterBox;
	private RelativeLayout filterBox;
	private RelativeLayout addFilterSelectionFragment;
	private RelativeLayout changeSortMenu;
	private RelativeLayout changeSortBox;
	/**
	 * True only between onViewCreated and onDestroyView. applyFilters checks it, so a filter
	 * delivered before the view exists is stored and queried later.
	 */
	private boolean viewCreated;
	/**
	 * Set by getInstance, onSetData or finishAddFilter, and changed in place by chip clicks. It is
	 * not written to the arguments, so a fragment recreated by the system starts with null and
	 * shows nothing until a filter is supplied.
	 */
	private RecipeFilters currentFilter;
	private ListItemAdapter listAdapter;

	/**
	 * Starting sort mode; onCreateView passes it to setSort so that its tick is shown.
	 */
	private RecipeSort currentSort = RecipeSort.ADIABATIC_ASCENDING;
	private String launchActivity;

	public RecipeSearchResultsFragment(){}
	
	/**
	 * launchActivity is null for the tab flow, or one of the form TAG values when picking a recipe
	 * for a form. It is kept in the arguments as well, so a fragment the system creates anew still
	 * returns the pick to its form.
	 */
	public static RecipeSearchResultsFragment getInstance(RecipeFilters filters, String launchActivity){
		RecipeSearchResultsFragment res = new RecipeSearchResultsFragment();
		res.currentFilter = filters;

		res.launchActivity = launchActivity;
		Bundle args = new Bundle();
		args.putString("launchActivity", launchActivity);
		res.setArguments(args);
		return res;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.inflater = inflater;
		if (getArguments() != null) launchActivity = getArguments().getString("launchActivity");
		
		View v = inflater.inflate(R.layout.recipe_search_result, container, false);

		container_scrollableFilter = (LinearLayout) v.findViewById(R.id.container_filter_fragment_filterable_recipe_search_results);
		filterBox = (RelativeLayout) v.findViewById(R.id.recipe_search_result_filter_box);
		v.findViewById(R.id.recipe_search_result_add_filter).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_change_sort).setOnClickListener(this);
		addFilterBox = (RelativeLayout) v.findViewById(R.id.recipe_search_result_add_filter_box);
		addFilterBox.setOnClickListener(this);
		addFilterSelectionFragment = (RelativeLayout) v.findViewById(R.id.recipe_search_result_add_filter_selection_fragment);
		addFiltersMenu = (RelativeLayout) v.findViewById(R.id.recipe_search_result_add_filter_menu);
		v.findViewById(R.id.recipe_search_result_add_filter_cancel_btn).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_add_filter_category_option).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_add_filter_ingredients_option).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_add_filter_duration_option).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_new_search_btn).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_add_filter_cancel_btn).setOnClickListener(this);

		changeSortBox = (RelativeLayout) v.findViewById(R.id.recipe_search_result_change_sort_box);
		changeSortBox.setOnClickListener(this);
		changeSortMenu = (RelativeLayout) v.findViewById(R.id.recipe_search_result_change_sort_menu);
		// Must come after the changeSortMenu lookup, because setSort finds the tick views inside
		// that menu. Here the old and new sort are equal, so it hides and then shows the same
		// tick.
		setSort(currentSort);
		v.findViewById(R.id.recipe_search_result_change_sort_alpha_asc).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_change_sort_alpha_desc).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_change_sort_dur_asc).setOnClickListener(this);
		v.findViewById(R.id.recipe_search_result_change_sort_dur_desc).setOnClickListener(this);

		// In the form-pick flow the back button reads as cancel, and onBackPressed then reports
		// null to the parent form.
		if(launchActivity != null){
			((TextView) v.findViewById(R.id.form_back_btn_text)).setText(getString(R.string.button_cancel));
		}

		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listItems = new ArrayList<>();
		listAdapter = new ListItemAdapter(1, listItems);
		ListView listView = (ListView) view.findViewById(R.id.recipe_search_result_list);
		listView.setAdapter(listAdapter);
		listView.setDivider(null);
		listView.setOnItemClickListener(itemClickListener);
		searchText = (EditText) view.findViewById(R.id.recipe_search_results_search_text);
		searchText.addTextChangedListener(searchTextWatcher);
		viewCreated = true;
		// Runs the query only now that the views exist. This covers a filter set by getInstance or
		// onSetData before the view was created.
		applyFilters();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Keeps later onSetData calls from touching the views of a destroyed layout; the filter is
		// still stored.
		viewCreated = false;
	}
	
	@Override
	public boolean onBackPressed() {
		// Back first closes an open add-filter sheet without leaving the screen. Otherwise the
		// form flow reports null to whichever parent form launched it, and the tab flow clears the
		// search text and returns to the previous tab. Every path returns true, so the back press
		// is always consumed here.
		if(addFilterBox.getVisibility() == View.VISIBLE){
			hideAddFilterPopUp();
		} else {
			if(launchActivity != null){
				if(launchActivity.equals(ReporterUploadFormFragment.TAG)){
					((ReporterUploadFormFragment) getParentFragment()).finishRecipeSearch(null);
				} else if(launchActivity.equals(CookingEventFormPage3.TAG)) {
					((CookingEventFormFragment) getParentFragment()).setRecipeSearchResult(null);
				}
				return true;
			} else {
				searchText.setText("");
				((MainActivityBase) getActivity()).getTabManager().showPrevious().commit();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {

		((MainActivityBase) getActivity()).hideKeyBoard();

		// The keyboard is hidden before any click is handled.
		if(v.getId() == R.id.recipe_search_result_add_filter){
			addFilterBox.setVisibility(View.VISIBLE);
			addFiltersMenu.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
		} else if(v.getId() == R.id.recipe_search_result_add_filter_box){
			hideAddFilterPopUp();
		} else if(v.getId() == R.id.recipe_search_result_add_filter_category_option){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
			// Each of the three filter options puts a selection fragment, built from the current
			// filter, into the sheet's container. finishAddFilter is the method that takes a
			// filter back and requeries.
			ft.replace(R.id.recipe_search_result_add_filter_selection_fragment, SelectCategoriesFragment.getInstance(currentFilter));
			ft.commit();
		} else if(v.getId() == R.id.recipe_search_result_add_filter_ingredients_option){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
			ft.replace(R.id.recipe_search_result_add_filter_selection_fragment, SelectIngredientFragment.getInstance(currentFilter));
			ft.commit();
		} else if(v.getId() == R.id.recipe_search_result_add_filter_duration_option){
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top);
			ft.replace(R.id.recipe_search_result_add_filter_selection_fragment, SelectDurationsFragment.getInstance(currentFilter));
			ft.commit();
		} else if(v.getId() == R.id.recipe_search_result_new_search_btn || v.getId() == R.id.recipe_search_result_add_filter_cancel_btn){
			onBackPressed();
		} else if(v.getId() == R.id.recipe_search_result_change_sort){
			changeSortBox.setVisibility(View.VISIBLE);
			changeSortMenu.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
		} else if(v.getId() == R.id.recipe_search_result_change_sort_box){
			hideChangeSortPopUp();
		} else if(v.getId() == R.id.recipe_search_result_change_sort_alpha_asc){
			setSort(RecipeSort.ADIABATIC_ASCENDING);
			hideChangeSortPopUp();
			// Re-sorts the stored results without running the query again, and the search text
			// still applies.
			updateList();
		} else if(v.getId() == R.id.recipe_search_result_change_sort_alpha_desc){
			setSort(RecipeSort.ADIABATIC_DESCENDING);
			hideChangeSortPopUp();
			updateList();
		} else if(v.getId() == R.id.recipe_search_result_change_sort_dur_asc){
			setSort(RecipeSort.DURATION_ASCENDING);
			hideChangeSortPopUp();
			updateList();
		} else if(v.getId() == R.id.recipe_search_result_change_sort_dur_desc){
			setSort(RecipeSort.DURATION_DESCENDING);
			hideChangeSortPopUp();
			updateList();
		}
	}
	
	@Override
	public void onSetData(Object... params) {
		// Expects the RecipeFilters as the first parameter; a value of any other type fails the
		// cast.
		currentFilter = (RecipeFilters) params[0];
		applyFilters();
	}

	public void applyFilters() {
		// Before the view exists, or with no filter, there is nothing to draw or query. Nothing is
		// cleared, so the previous list stays on screen.
		if(!viewCreated || currentFilter == null){
			return;
		}

		// Chips are rebuilt from scratch on every call. The filter box is shown again only if at
		// least one chip is added.
		container_scrollableFilter.removeAllViews();
		filterBox.setVisibility(View.GONE);

		List<Long> categoryId = null;
		List<Long> ingredientIdGrp = null;
		List<Long> cookId = null;
		Long durationId = null;

		// get list of categories
		if(currentFilter.getCategories() != null && currentFilter.getCategories().size() > 0){
			categoryId = new ArrayList<>();
			for(final Category c : currentFilter.getCategories()){
				categoryId.add(c.getId());
				final View v = inflater.inflate(R.layout.listitem_filter, null);
				((TextView) v.findViewById(R.id.tv_filter_fragment_filterable_recipe_search_results)).setText(c.getName());
				v.setTag(c);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Removes this chip's category from the shared filter, then runs the whole
						// method again, which rebuilds the remaining chips and the query.
						if(currentFilter.getCategories().size() > 0){
							currentFilter.removeCategory((Category) view.getTag());
							container_scrollableFilter.removeView(view);
							applyFilters();
						}
					}
				});
				filterBox.setVisibility(View.VISIBLE);
				container_scrollableFilter.addView(v);
			}
		}

		// get list of ingredients
		if(currentFilter.getIngredients() != null && currentFilter.getIngredients().size() > 0){
			ingredientIdGrp = new ArrayList<>();
			for(final IngredientGroup g : currentFilter.getIngredients()){
				ingredientIdGrp.add(g.getId());
				final View v = inflater.inflate(R.layout.listitem_filter, null);
				((TextView) v.findViewById(R.id.tv_filter_fragment_filterable_recipe_search_results)).setText(g.getName());
				v.setTag(g);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(currentFilter.getIngredients().size() > 0){
							currentFilter.removeIngredient((IngredientGroup) view.getTag());
							container_scrollableFilter.removeView(view);
							applyFilters();
						}
					}
				});
				filterBox.setVisibility(View.VISIBLE);
				container_scrollableFilter.addView(v);
			}
		}
		
		// get list of cooks
		if(currentFilter.getCooks() != null && currentFilter.getCooks().size() > 0){
			cookId = new ArrayList<>();
			for(final Cook c : currentFilter.getCooks()){
				cookId.add(c.getId());
				final View v = inflater.inflate(R.layout.listitem_filter, null);
				((TextView) v.findViewById(R.id.tv_filter_fragment_filterable_recipe_search_results)).setText(c.getName());
				v.setTag(c);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if(currentFilter.getCooks().size() > 0){
							currentFilter.removeCook((Cook) view.getTag());
							container_scrollableFilter.removeView(view);
							applyFilters();
						}
					}
				});
				filterBox.setVisibility(View.VISIBLE);
				container_scrollableFilter.addView(v);
			}
		}

		// get duration
		if(currentFilter.getDuration() != null){
			durationId = currentFilter.getDuration().getId();
			final View v = inflater.inflate(R.layout.listitem_filter, null);
			((TextView) v.findViewById(R.id.tv_filter_fragment_filterable_recipe_search_results)).setText(currentFilter.getDuration().getName());
			// The duration chip carries no tag, because clicking it simply clears the single
			// duration.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					currentFilter.setDuration(null);
					container_scrollableFilter.removeView(view);
					applyFilters();
				}
			});
			filterBox.setVisibility(View.VISIBLE);
			container_scrollableFilter.addView(v);
			
		}

		// Consecutive Realm conditions on one query are joined with AND.
		RealmQuery<Recipe> recipeQuery = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);

		if(categoryId != null){
			for(Long l : categoryId){
				// One in call per id, so a recipe must match every selected category, not just
				// one. With categories 3 and 7 selected, only recipes whose categories.integer
				// values include both 3 and 7 remain.
				recipeQuery.in("categories.integer", new Long[]{l});
			}
		}

		if(durationId != null){
			// Keeps recipes whose duration field is at most the id of the selected duration.
			recipeQuery.lessThanOrEqualTo("duration", durationId);
		}

		if(ingredientIdGrp != null){
			for(Long l : ingredientIdGrp){
				// Same per-id pattern as for categories: every selected ingredient group must
				// appear among the recipe's ingredient items.
				recipeQuery.in("ingredients.items.idGrp", new Long[]{l});
			}
		}

		if(cookId != null){
			// A single in call over all cook ids, so a recipe by any one of the selected cooks
			// matches. With cooks 2 and 5 selected, recipes with cookId 2 or cookId 5 pass.
			recipeQuery.in("cookId", cookId.toArray(new Long[cookId.size()]));
		}

		// These results replace the previous set; updateList then sorts and filters them.
		recipes = recipeQuery.findAll();

		updateList();
	}

	/**
	 * Takes a filter back from the add-filter sheet, closes the sheet, and requeries.
	 */
	public void finishAddFilter(RecipeFilters currentFilter){
		this.currentFilter = currentFilter;
		hideAddFilterPopUp();
		applyFilters();
	}

	/**
	 * Every keystroke re-runs updateList over the stored results; no new query is made.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            updateList();
        }
    };
    
    private void updateList(){
        if(recipes != null){
			String search;

			// RealmResults.sort returns a new sorted result, so it is assigned back. The ADIABATIC
			// modes sort on txt and the DURATION modes sort on duration.
			switch(currentSort){
				case ADIABATIC_ASCENDING:
					recipes = recipes.sort("txt", Sort.ASCENDING);
					break;
				case ADIABATIC_DESCENDING:
					recipes = recipes.sort("txt", Sort.DESCENDING);
					break;
				case DURATION_ASCENDING:
					recipes = recipes.sort("duration", Sort.ASCENDING);
					break;
				case DURATION_DESCENDING:
					recipes = recipes.sort("duration", Sort.DESCENDING);
					break;
			}
        	
            search = searchText.getText().toString();
            // Cleared and refilled in place, because the adapter holds this same list.
            listItems.clear();

            // an empty search text keeps every recipe
            for(Recipe r : recipes){
            	// For a non-empty search, the recipe's own satisfyFilter decides whether it
            	// matches the text.
            	if(StringHelper.isEmpty(search) || r.satisfyFilter(search)){
					listItems.add(new RecipeSearchResultItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), r));		
            	}
            }
            
            // Refreshes the ListView after the refill, so that row positions line up with indexes
            // in listItems.
            listAdapter.notifyDataSetChanged();
        }
    }
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View v, final int pos, long id) {
			((MainActivityBase) getActivity()).hideKeyBoard();
			// pos indexes listItems directly, since the adapter shows that list. In the form flow
			// the picked recipe goes to the parent that matches launchActivity. In the tab flow a
			// RecipeFragment tab is shown with the recipe as its data, posted on the clicked view
			// with a 50 ms delay.
			if(launchActivity != null){
				if(launchActivity.equals(CookingEventFormPage3.TAG)){
					((CookingEventFormFragment) getParentFragment()).setRecipeSearchResult(((RecipeSearchResultItem) listItems.get(pos)).getRecipe());
				} else if(launchActivity.equals(ReporterUploadFormFragment.TAG)){
					((ReporterUploadFormFragment) getParentFragment()).finishRecipeSearch(((RecipeSearchResultItem) listItems.get(pos)).getRecipe());
				}
			} else {
				v.postDelayed(new Runnable(){
					@Override
					public void run() {
						((MainActivityBase) getActivity()).getTabManager().show(RecipeFragment.class).setData(((RecipeSearchResultItem)listItems.get(pos)).getRecipe()).commit();
					}
				}, 50);
			}
		}
	};

	/**
	 * ArrayAdapter that shows each recipe's txt in one row, reusing a recycled row only when that
	 * row's tag is a RecipeViewHolder.
	 */
	private class RecipeListAdapter extends ArrayAdapter<Recipe> {
		RecipeListAdapter(Context ctx, int rid, List<Recipe> list){
			super(ctx, rid, list);
		}

		private class RecipeViewHolder {
			TextView name;
		}

		@Override
		public View getView(int pos, View layout, ViewGroup parent) {
			RecipeViewHolder holder;
			Recipe r = getItem(pos);
			// A recycled row whose tag is of another type is not reused; a new row is inflated
			// instead.
			if(layout != null && layout.getTag().getClass() == RecipeViewHolder.class){
				holder = (RecipeViewHolder) layout.getTag();
			} else {
				layout = inflater.inflate(R.layout.listitem_recipe_search_result, null);
				holder = new RecipeViewHolder();
				holder.name = (TextView) layout.findViewById(R.id.recipe_search_result_name);
				layout.setTag(holder);
			}
			holder.name.setText(r.getTxt());
			return layout;
		}
	}

	/**
	 * Slides out both the add-filter menu and the selection container with one shared animation.
	 * When it ends, the box is hidden and any selection views are removed from the container.
	 */
	public void hideAddFilterPopUp(){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				addFilterBox.setVisibility(View.GONE);
				addFilterSelectionFragment.removeAllViews();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		addFiltersMenu.startAnimation(anim);
		addFilterSelectionFragment.startAnimation(anim);

	}

	/**
	 * Slides the sort menu out, and hides the sort box only once that animation has ended.
	 */
	public void hideChangeSortPopUp(){
		Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				changeSortBox.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		changeSortMenu.startAnimation(anim);
	}

	/**
	 * Moves the tick mark: it hides the tick of the current sort, then shows the one for newSort.
	 * It changes only the ticks, so callers run updateList to reorder the results.
	 */
	public void setSort(RecipeSort newSort){
		switch(currentSort){
			case DURATION_DESCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_dur_desc_tick).setVisibility(View.GONE);
				break;
			case DURATION_ASCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_dur_asc_tick).setVisibility(View.GONE);
				break;
			case ADIABATIC_DESCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_alpha_desc_tick).setVisibility(View.GONE);
				break;
			case ADIABATIC_ASCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_alpha_asc_tick).setVisibility(View.GONE);
				break;
		}

		currentSort = newSort;

		switch(currentSort){
			case DURATION_DESCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_dur_desc_tick).setVisibility(View.VISIBLE);
				break;
			case DURATION_ASCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_dur_asc_tick).setVisibility(View.VISIBLE);
				break;
			case ADIABATIC_DESCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_alpha_desc_tick).setVisibility(View.VISIBLE);
				break;
			case ADIABATIC_ASCENDING:
				changeSortMenu.findViewById(R.id.recipe_search_result_change_sort_alpha_asc_tick).setVisibility(View.VISIBLE);
				break;
		}
	}

	/**
	 * Sort modes read by updateList to choose the field and direction; setSort shows the tick of
	 * the selected mode.
	 */
	enum RecipeSort{
		ADIABATIC_ASCENDING,
		ADIABATIC_DESCENDING,
		DURATION_ASCENDING,
		DURATION_DESCENDING
	}
}
