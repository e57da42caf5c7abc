/*
 * Fills the shopping list from two recipes, then works on it in both views. The merged view lists
 * every ingredient; ticked rows can be deleted, and deleting with none ticked only shows a toast.
 * The by-recipe view has one group per recipe, and ticking a group ticks all its ingredients.
 * Printing and deleting everything after a confirmation are also covered. Counts are read from the
 * Realm `ShoppingList` table, and the printed HTML is read from `PrintHelper`'s web view. Each
 * step depends on the count the step before left behind.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.fragment.recipe.AppUser;
import com.pelrivo.library.util.PrintHelper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import server.StubServer;

/** J24 shopping list: both views, tick, delete ticked, delete all, sort, print. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Counts stored rows in Realm rather than rows shown in the list.
     */
    private static long rows() {
        return KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class).count();
    }

    private static String printed(MainActivity activity) throws Exception {
        // Reads `PrintHelper`'s private `mWebView` by reflection. The Robolectric shadow keeps the
        // last `loadDataWithBaseURL` call, so its data is the printed HTML. Renaming the field
        // breaks this helper.
        Field page = PrintHelper.class.getDeclaredField("mWebView");
        page.setAccessible(true);
        return shadowOf((WebView) page.get(PrintHelper.getInstance(activity))).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void ingredientsOfTwoRecipesTickedSortedPrintedAndDeleted() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.idle();
        AppUser.tap(activity, R.id.save_to_shopping_list_button);
        AppUser.tap(activity, R.id.tabbar_search);
        AppUser.tap(activity, R.id.most_popular_receipes_option);
        // Row 1 of the most popular list is Apfelpfannkuchen, the second recipe.
        AppUser.tapRow(AppUser.find(activity, R.id.recipe_search_result_list), 1); // Apfelpfannkuchen
        AppUser.tap(activity, R.id.save_to_shopping_list_button);

        // Merged view first: every ingredient by name.
        assertTrue(AppUser.tap(activity, R.id.tabbar_shopping_list) instanceof ShoppingListFragment);
        ListView all = activity.findViewById(R.id.shopping_list_main_list);
        List<String> names = AppUser.rows(all, R.id.listitem_shopping_list_ingredient_name);
        // Ten rows hold the ingredients of both recipes.
        assertEquals(10, names.size());
        assertEquals(activity.getString(R.string.shopping_list_subtitle_all),
                ((TextView) activity.findViewById(R.id.tv_header_subtitle_fragment_shoppinglist)).getText().toString());

        // Deleting ticked ones with none ticked only asks to tick one.
        AppUser.tap(activity, R.id.shopping_list_toggle_ingredients_btn);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Bitte wähle mindestens eine Zutat aus"));
        // Nothing was deleted.
        assertEquals(10, rows());

        // Tapping a row ticks it in Realm, not just on screen.
        AppUser.tapRow(all, names.indexOf("Mehl"));
        assertTrue(KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class)
                .equalTo("ingredientName", "Mehl").findFirst().isChecked());
        AppUser.tap(activity, R.id.shopping_list_toggle_ingredients_btn);
        // Only the ticked Mehl row is removed: 10 - 1 = 9.
        assertEquals(9, rows());
        assertFalse(AppUser.rows(all, R.id.listitem_shopping_list_ingredient_name).contains("Mehl"));

        // Sorted by recipe: one group per recipe; ticking a group ticks all of its ingredients.
        AppUser.tap(activity, R.id.iv_header_filter_fragment_shoppinglist);
        AppUser.tap(activity, R.id.container_sort_recipe_menu_fragment_shoppinglist);
        ExpandableListView groups = activity.findViewById(R.id.shopping_list_recipe_list);
        // The view switch shows the grouped list only after some delay, so the test waits for it.
        AppStart.waitFor(() -> groups.getVisibility() == View.VISIBLE);
        assertEquals(2, groups.getExpandableListAdapter().getGroupCount());
        // Group order is not fixed, so the pancake group is found by its name.
        int pancakes = "Apfelpfannkuchen".equals(groups.getExpandableListAdapter().getGroup(0)) ? 0 : 1;
        groups.getExpandableListAdapter().getGroupView(pancakes, false, null, groups)
                .findViewById(R.id.listitem_shoppinglist_group_tick).performClick();
        AppUser.tap(activity, R.id.shopping_list_toggle_ingredients_btn);
        // The pancake group still had 4 ingredients after Mehl was gone, so 9 - 4 = 5 rows stay
        // and only one group is left.
        assertEquals(5, rows());
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());

        AppUser.tap(activity, R.id.iv_header_print_fragment_shoppinglist);
        String html = printed(activity);
        // The HTML is the failure message, so a mismatch shows what was printed.
        assertTrue(html, html.contains("<b>Kartoffelsuppe mit Majoran:</b>")
                && html.contains("<td width=\"30%\">800 g</td><td width=\"70%\">Kartoffeln, mehligkochend</td>"));

        // Back to the merged view, then delete all after the question.
        AppUser.tap(activity, R.id.iv_header_filter_fragment_shoppinglist);
        AppUser.tap(activity, R.id.container_sort_alphabetical_menu_fragment_shoppinglist);
        AppStart.waitFor(() -> all.getVisibility() == View.VISIBLE);
        // The merged view lists the same 5 rows.
        assertEquals(5, all.getAdapter().getCount());
        AppUser.tap(activity, R.id.shopping_list_delete_all_btn);
        AppUser.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(0, rows());
        // With no rows left, the empty-list text is shown.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_list_fragment_shoppinglist).getVisibility());
    }
}
