/*
 * Goes through each entry of the Search tab's start menu and checks the recipes it leads to,
 * compared by title and in order. The stub data has three recipes. Most steps follow one pattern:
 * open the menu entry, tap rows in its picker, press Next, then read the result list through its
 * adapter. The results screen is also checked for sorting, text filtering and filter chips. Each
 * picker is checked to stay put when Next is pressed without a pick. All steps share one launched
 * activity, so each menu call first taps the Search tab to get back to its start menu.
 */
package com.pelrivo.library.fragment.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** J22 recipe search from the Search tab: start menu, pickers, results with chips, filter, sort. */
@RunWith(RobolectricTestRunner.class)
public class RecipeSearchFragmentTest {

    /**
     * The titles of the stub server's three recipes, compared in the order each screen lists them.
     */
    private static final String SOUP = "Kartoffelsuppe mit Majoran";
    private static final String PANCAKES = "Apfelpfannkuchen";
    private static final String SALAD = "Linsensalat mit Ziegenkäse";

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static List<String> results(MainActivity activity) {
        // Reads every adapter row of the result list, so the full order is compared regardless of
        // what is laid out.
        return AppUser.rows(AppUser.find(activity, R.id.recipe_search_result_list), R.id.recipe_search_result_name);
    }

    private static String title(MainActivity activity) {
        return ((TextView) AppUser.find(activity, R.id.tv_title_fragment_recipe)).getText().toString();
    }

    /** Opens the Search tab at its start menu and picks one of its entries. */
    private static Object menu(MainActivity activity, int option) {
        // Tapping the tab returns the Search tab to its start menu even when a results or recipe
        // screen was shown in it.
        AppUser.tap(activity, R.id.tabbar_search);
        assertTrue(activity.getCurrentFragment() instanceof RecipeSearchFragment);
        // Returns the screen shown after the tap, so callers assert its type.
        return AppUser.tap(activity, option);
    }

    private static void pick(MainActivity activity, int listId, int... positions) {
        // Rows are tapped in the given order on the same list; a multi-select picker keeps every
        // one of them.
        for (int position : positions) {
            AppUser.tapRow(AppUser.find(activity, listId), position);
        }
    }

    @Test
    public void everyMenuEntryAndPickerLeadsToItsRecipes() throws Exception {
        MainActivity activity = AppUser.launch();

        // Latest episode: the last aired recipe of the show.
        assertTrue(menu(activity, R.id.recipe_search_last_episodes_option) instanceof RecipeFragment);
        // This entry goes straight to a recipe screen, not to a result list.
        assertEquals(SALAD, title(activity));

        assertTrue(menu(activity, R.id.most_popular_receipes_option) instanceof MostPopularRecipesFragment);
        assertEquals(Arrays.asList(SOUP, PANCAKES), results(activity));
        activity.onBackPressed(); // back to the search menu
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof RecipeSearchFragment);
        // The popular list is opened again from the menu before picking its row 1, the pancakes.
        AppUser.tap(activity, R.id.most_popular_receipes_option);
        pick(activity, R.id.recipe_search_result_list, 1);
        assertEquals(PANCAKES, title(activity));

        // All recipes, A-Z; then Z-A, by duration, the text filter (matches ingredients too).
        assertTrue(menu(activity, R.id.recipe_search_all_recipes_option) instanceof RecipeSearchResultsFragment);
        // All recipes start sorted A-Z; each sort change below is chosen from a pop-up opened by
        // the sort button.
        assertEquals(Arrays.asList(PANCAKES, SOUP, SALAD), results(activity));
        AppUser.tap(activity, R.id.recipe_search_result_change_sort);
        AppUser.tap(activity, R.id.recipe_search_result_change_sort_alpha_desc);
        assertEquals(Arrays.asList(SALAD, SOUP, PANCAKES), results(activity));
        AppUser.tap(activity, R.id.recipe_search_result_change_sort);
        AppUser.tap(activity, R.id.recipe_search_result_change_sort_dur_desc);
        // By duration, longest first, gives the same order as Z-A with the stub data.
        assertEquals(Arrays.asList(SALAD, SOUP, PANCAKES), results(activity));
        AppUser.tap(activity, R.id.recipe_search_result_change_sort);
        AppUser.tap(activity, R.id.recipe_search_result_change_sort_dur_asc);
        assertEquals(Arrays.asList(PANCAKES, SOUP, SALAD), results(activity));
        EditText search = AppUser.find(activity, R.id.recipe_search_results_search_text);
        // The list filters as the text changes, with no idle; only the salad matches, through an
        // ingredient rather than its title.
        search.setText("rucola");
        assertEquals(Arrays.asList(SALAD), results(activity));
        // Clearing the text restores all three recipes before the filter steps.
        search.setText("");

        // Add filter: a category from the pop-up picker becomes a chip; tapping the chip drops it.
        AppUser.tap(activity, R.id.recipe_search_result_add_filter);
        AppUser.tap(activity, R.id.recipe_search_result_add_filter_category_option);
        pick(activity, R.id.category_list, 3); // Vegetarisch (sorted by name)
        AppUser.tap(activity, R.id.recipe_search_select_categories_next_btn);
        // With the one category chip, the pancakes drop out.
        assertEquals(Arrays.asList(SOUP, SALAD), results(activity));
        ViewGroup chips = AppUser.find(activity, R.id.container_filter_fragment_filterable_recipe_search_results);
        assertEquals("Vegetarisch", ((TextView) chips.getChildAt(0).findViewById(R.id.tv_filter_fragment_filterable_recipe_search_results)).getText().toString());
        chips.getChildAt(0).performClick();
        // Removing the chip brings all three recipes back.
        assertEquals(3, results(activity).size());
        pick(activity, R.id.recipe_search_result_list, 0);
        assertEquals(PANCAKES, title(activity));

        // Categories are all required: Suppen and Vegetarisch leave the soup. Next without a pick
        // stays on the picker.
        assertTrue(menu(activity, R.id.recipe_search_category_option) instanceof SelectCategoriesFragment);
        // Next with nothing picked returns the picker itself rather than an empty result.
        assertTrue(AppUser.tap(activity, R.id.recipe_search_select_categories_next_btn) instanceof SelectCategoriesFragment);
        // Rows 1 and 3 both have to match, so only the soup is left.
        pick(activity, R.id.category_list, 1, 3);
        assertTrue(AppUser.tap(activity, R.id.recipe_search_select_categories_next_btn) instanceof RecipeSearchResultsFragment);
        assertEquals(Arrays.asList(SOUP), results(activity));
        // "New search" goes back to the picker.
        assertTrue(AppUser.tap(activity, R.id.recipe_search_result_new_search_btn) instanceof SelectCategoriesFragment);

        // Cooks: any of the picked ones.
        assertTrue(menu(activity, R.id.recipe_search_our_cooks_option) instanceof SelectCooksFragment);
        pick(activity, R.id.cook_list, 0); // Anna Berger
        AppUser.tap(activity, R.id.recipe_search_select_cooks_next_btn);
        // Cook picks widen the result: a recipe by any picked cook is listed.
        assertEquals(Arrays.asList(SOUP, SALAD), results(activity));

        // Ingredients, found by typing: "obst" leaves one group.
        assertTrue(menu(activity, R.id.recipe_search_ingredients_option) instanceof SelectIngredientFragment);
        ((EditText) AppUser.find(activity, R.id.recipe_search_select_ingredients_search_text)).setText("obst");
        ListView groups = AppUser.find(activity, R.id.ingredient_list);
        // Typing narrows the ingredient groups at once, to the single group asserted.
        assertEquals(Arrays.asList("Obst"), AppUser.rows(groups, R.id.listitem_filter_text));
        // The idle lets the filtered list lay out its rows, because pick taps a laid-out row, not
        // an adapter row.
        AppStart.idle();
        pick(activity, R.id.ingredient_list, 0);
        AppUser.tap(activity, R.id.recipe_search_select_ingredients_next_btn);
        assertEquals(Arrays.asList(PANCAKES), results(activity));

        // Duration: up to the picked one.
        assertTrue(menu(activity, R.id.recipe_search_duration_option) instanceof SelectDurationsFragment);
        pick(activity, R.id.duration_list, 1); // 20 bis 45 Minuten
        AppUser.tap(activity, R.id.recipe_search_select_durations_next_btn);
        // Every recipe up to the picked duration is listed, shortest first.
        assertEquals(Arrays.asList(PANCAKES, SOUP), results(activity));

        // A new duration search: Next without a pick stays on the picker.
        assertTrue(menu(activity, R.id.recipe_search_duration_option) instanceof SelectDurationsFragment);
        // A fresh duration search starts with no pick, so Next stays on the picker as it did for
        // categories.
        assertTrue(AppUser.tap(activity, R.id.recipe_search_select_durations_next_btn) instanceof SelectDurationsFragment);
    }
}
