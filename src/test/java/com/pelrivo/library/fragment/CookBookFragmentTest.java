/*
 * Saves two recipes through the UI. The first is the recipe behind Home's first tile; the second
 * is the one reached through the search tab's last-episodes option. The test then opens the cook
 * book from the drawer and works through its rows. The soup row's shopping-list button must write
 * an ingredient amount into ShoppingList. Its remove button must drop the row and leave one
 * UserStoreSync entry with action "D". Tapping the one remaining row must open that recipe. Row
 * lookup by visible position is handled by row(); AppUser supplies the launch, tap and text
 * helpers.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.fragment.recipe.AppUser;
import com.pelrivo.library.fragment.recipe.RecipeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import server.StubServer;

/** J23 cook book: recipes saved on their screens are listed; shopping list, remove, open. */
@RunWith(RobolectricTestRunner.class)
public class CookBookFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * A ListView has child views only for visible positions, so the adapter position is turned
     * into a child index by subtracting getFirstVisiblePosition. For example, position 3 with
     * first visible position 1 gives child 2. The idle first lets the list relayout after a data
     * change.
     */
    private static View row(ListView list, int position) {
        AppStart.idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void savedRecipesAreListedAndEachRowWorks() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.idle();
        AppUser.tap(activity, R.id.save_to_cook_book_button);
        AppUser.tap(activity, R.id.tabbar_search);
        AppUser.tap(activity, R.id.recipe_search_last_episodes_option);
        AppUser.tap(activity, R.id.save_to_cook_book_button);

        assertTrue(AppUser.tap(activity, R.id.drawer_item_cookbook) instanceof CookBookFragment);
        ListView list = activity.findViewById(R.id.cook_book_main_list);
        // One adapter entry per saved recipe. The order is not relied on, so the soup's position
        // is looked up by name.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(AppUser.rows(list, R.id.listitem_cook_book_recipe_name).containsAll(
                Arrays.asList("Kartoffelsuppe mit Majoran", "Linsensalat mit Ziegenkäse")));
        int soup = AppUser.rows(list, R.id.listitem_cook_book_recipe_name).indexOf("Kartoffelsuppe mit Majoran");

        // The row's shopping-list button adds the recipe at its base portions.
        row(list, soup).findViewById(R.id.listitem_cook_book_shopping_list_button).performClick();
        // The entry for group 1 and ingredient 101 holds its amount as the string "800", not as a
        // number.
        assertEquals("800", KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class)
                .equalTo("groupID", 1L).equalTo("ingredientID", 101L).findFirst().getAmount());

        // Remove: the list keeps the other recipe and the removal is queued for the sync.
        row(list, soup).findViewById(R.id.listitem_cook_book_remove_button).performClick();
        assertEquals(Arrays.asList("Linsensalat mit Ziegenkäse"), AppUser.rows(list, R.id.listitem_cook_book_recipe_name));
        // Exactly one UserStoreSync row with did "1" and action "D" must exist after the single
        // removal.
        assertEquals(1, KonsoleDataManager.getInstance().getRealm().where(UserStoreSync.class)
                .equalTo("did", "1").equalTo("action", "D").count());

        // After the removal only the lentil salad is left, so position 0 is that recipe.
        AppUser.tapRow(list, 0);
        assertTrue(activity.getCurrentFragment() instanceof RecipeFragment);
        assertEquals("Linsensalat mit Ziegenkäse",
                ((TextView) activity.findViewById(R.id.tv_title_fragment_recipe)).getText().toString());
    }
}
