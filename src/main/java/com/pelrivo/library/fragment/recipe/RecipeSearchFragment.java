/*
 * Offers the entry options of the recipe search and dispatches on the clicked view id. Six options
 * log a tracking event and then open a selection or result screen through the activity's tab
 * manager, each with a new RecipeFilters instance. The last-episodes option logs nothing and
 * queries Realm directly for the latest aired recipe of the current show, opening it in
 * RecipeFragment or showing an error toast.
 */
package com.pelrivo.library.fragment.recipe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.library.util.ShowHelper;

import io.realm.RealmQuery;
import io.realm.Sort;

import org.joda.time.DateTime;

public class RecipeSearchFragment extends Fragment implements View.OnClickListener {
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.recipe_search_start, container, false);

        // All seven options share this fragment as their listener, so onClick must handle each id.
        view.findViewById(R.id.recipe_search_last_episodes_option).setOnClickListener(this);
        view.findViewById(R.id.recipe_search_our_cooks_option).setOnClickListener(this);
        view.findViewById(R.id.most_popular_receipes_option).setOnClickListener(this);
        view.findViewById(R.id.recipe_search_category_option).setOnClickListener(this);
        view.findViewById(R.id.recipe_search_ingredients_option).setOnClickListener(this);
        view.findViewById(R.id.recipe_search_duration_option).setOnClickListener(this);
        view.findViewById(R.id.recipe_search_all_recipes_option).setOnClickListener(this);
        
        return view;
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.recipe_search_last_episodes_option) {
            RealmQuery<Recipe> query = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);

            //get the show name
            String show = ShowHelper.isARDBuffet() ? "ARD-Buffet" : "Kaffee oder Tee";

            // The show name compared here is one of two literals chosen by
            // ShowHelper.isARDBuffet().
            query.equalTo("airedShow", show);

            //end of today, in seconds
            long end = DateTime.now().withMillisOfDay(86399999).getMillis() / 1000;

            // airedTime is compared in seconds: 86399999 ms is one day minus 1 ms, so end is
            // today's 23:59:59 after integer division by 1000, which includes recipes aired later
            // today and excludes later days.
            query.lessThanOrEqualTo("airedTime", end);

            // Newest first, so the first result is the most recent episode up to today.
            query.sort("airedTime", Sort.DESCENDING);

            // first(null) yields null on an empty result instead of throwing.
            Recipe recipe = query.findAll().first(null);

            // Without a match, the server_request_error text is shown as a short toast.
            if (recipe != null) {
                ((MainActivityBase)getActivity()).getTabManager().show(RecipeFragment.class).setData(recipe).commit();
            } else
                Toast.makeText(getContext(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.recipe_search_our_cooks_option) {
            // Each tracking call passes a screen label, an action label and a category.
            Application.getTrackingHelper().track("Rezepte::Rezeptsuche", "Rezeptsuche_nach_Köche","Sonstiges");
            ((MainActivityBase) getActivity()).getTabManager().show(SelectCooksFragment.class).setData(new RecipeFilters()).commit();
        }
        else if (v.getId() == R.id.most_popular_receipes_option) {
            // Logs the same three labels as the cooks option.
            Application.getTrackingHelper().track("Rezepte::Rezeptsuche", "Rezeptsuche_nach_Köche","Sonstiges");
            ((MainActivityBase) getActivity()).getTabManager().show(MostPopularRecipesFragment.class).setData(new RecipeFilters()).commit();
        }
        else if (v.getId() == R.id.recipe_search_all_recipes_option) {
            // Shows RecipeSearchResultsFragment with a new RecipeFilters instance.
            Application.getTrackingHelper().track("Rezepte::Rezeptsuche", "Rezeptsuche_nach_Alle Rezepte","Sonstiges");
            ((MainActivityBase) getActivity()).getTabManager().show(RecipeSearchResultsFragment.class).setData(new RecipeFilters()).commit();
        }
		else if (v.getId() == R.id.recipe_search_category_option) {
            // Opens category selection with a new filter object, so no earlier choice carries
            // over.
            Application.getTrackingHelper().track("Rezepte::Rezeptsuche", "Rezeptsuche_nach_Kategorie","Sonstiges");
			((MainActivityBase)getActivity()).getTabManager().show(SelectCategoriesFragment.class).setData(new RecipeFilters()).commit();
		}
		else if (v.getId() == R.id.recipe_search_ingredients_option) {
            // Opens ingredient selection, also with a new filter object.
            Application.getTrackingHelper().track("Rezepte::Rezeptsuche", "Rezeptsuche_nach_Zutaten","Sonstiges");
			((MainActivityBase)getActivity()).getTabManager().show(SelectIngredientFragment.class).setData(new RecipeFilters()).commit();
		}
		else if (v.getId() == R.id.recipe_search_duration_option) {
            // Opens duration selection, also with a new filter object.
            Application.getTrackingHelper().track("Rezepte::Rezeptsuche", "Rezeptsuche_nach_Dauer","Sonstiges");
			((MainActivityBase)getActivity()).getTabManager().show(SelectDurationsFragment.class).setData(new RecipeFilters()).commit();
		}
	}
}
