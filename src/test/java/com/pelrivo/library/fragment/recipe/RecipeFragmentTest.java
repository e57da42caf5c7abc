/*
 * Opens a recipe detail screen through AppUser, with the stub server running, and checks what each
 * control does. It looks at the views, the local Realm store, the intents started, the toast shown
 * and, in the last test, the server's own count. The first test walks through every button on
 * recipe tile 0 of Home. The second calls updateView twice in a row and checks that the dish and
 * step rows are not duplicated. The third recreates the activity while a cooked post is under way.
 * The server is shared by all three tests, as is the store that KonsoleDataManager holds.
 */
package com.pelrivo.library.fragment.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.NoteFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.util.PrintHelper;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.cookingevent.EventsApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import server.StubServer;

/** J20 recipe detail, opened from its Home tile. */
@RunWith(RobolectricTestRunner.class)
public class RecipeFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Must run before AppUser.launch, which waits for every feed to arrive from this server.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Looks the id up in the activity's whole view tree, so it finds the view of whichever screen
     * contains it.
     */
    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The first ingredient's amount as the dish list shows it. */
    private static String firstAmount(MainActivity activity) {
        // Takes the first dish block in the container and reads its child 1 as the first
        // ingredient row, so changing the layout of a dish block breaks this helper.
        ViewGroup dish = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container_dish_fragment_recipe)).getChildAt(0);
        return ((TextView) dish.getChildAt(1).findViewById(R.id.tv_amount_ingredients_listitem)).getText().toString();
    }

    private static long queued(String action) {
        // Counts the sync queue rows for recipes with this action; the cook-book toggle is checked
        // by one "I" row after adding and one "D" row after removing.
        return KonsoleDataManager.getInstance().getRealm().where(UserStoreSync.class)
                .equalTo("typ", "recipe").equalTo("action", action).count();
    }

    @Test
    public void recipeFromHomeAndEveryButton() throws Exception {
        MainActivity activity = AppUser.launch();
        // Set before the recipe opens, so the screen-on flag checked next comes from the recipe
        // screen, and the last assertion shows that leaving the screen clears it.
        PreferencesHelper.set(activity, "keep_screen_on", true);
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        // The tile click only queues the fragment change; idling lets it commit before the current
        // fragment is cast.
        AppStart.idle();
        RecipeFragment recipe = (RecipeFragment) activity.getCurrentFragment();
        assertEquals("Kartoffelsuppe mit Majoran", text(activity, R.id.tv_title_fragment_recipe));
        assertEquals("Anna Berger", text(activity, R.id.tv_author_fragment_recipe));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Dish and step rows are added asynchronously, so wait for exactly 2 dish blocks and 3
        // steps before touching the portion controls.
        AppStart.waitFor(() -> ((ViewGroup) activity.findViewById(R.id.container_dish_fragment_recipe)).getChildCount() == 2
                && ((ViewGroup) activity.findViewById(R.id.container_preparation_steps_fragment_recipe)).getChildCount() == 3);
        AppStart.waitFor(() -> "0".equals(text(activity, R.id.tv_comments_counter_fragment_recipe))
                && "0".equals(text(activity, R.id.tv_cooked_counter_fragment_recipe)));

        // The picture button folds the recipe away; a second tap shows it again.
        AppStart.tap(AppUser.find(activity, R.id.iv_expand_fragment_recipe));
        assertEquals(View.INVISIBLE, AppUser.find(activity, R.id.scrollview_fragment_recipe).getVisibility());
        AppStart.tap(AppUser.find(activity, R.id.iv_expand_fragment_recipe));
        assertEquals(View.VISIBLE, AppUser.find(activity, R.id.scrollview_fragment_recipe).getVisibility());

        // Portions: 4 -> 5 scales 800 g to 1000 g; down to 2 gives 400 g, and print says so.
        AppUser.tap(activity, R.id.btn_increase_portions_fragment_recipe);
        assertEquals("5", text(activity, R.id.tv_portions_fragment_recipe));
        assertEquals("1000 g", firstAmount(activity));
        for (int i = 0; i < 3; i++) {
            // Three decreases take 5 portions to 2, and 2 × 200 g per portion gives the 400 g
            // asserted next.
            AppUser.tap(activity, R.id.btn_decrease_portions_fragment_recipe);
        }
        assertEquals("400 g", firstAmount(activity));
        AppUser.tap(activity, R.id.print_button);
        // The printed page is only reachable through PrintHelper's private web view, so reflection
        // opens the field and the shadow returns the HTML last loaded into it.
        Field page = PrintHelper.class.getDeclaredField("mWebView");
        page.setAccessible(true);
        String html = shadowOf((WebView) page.get(PrintHelper.getInstance(activity))).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Für 2 Personen") && html.contains("<td>400 g</td><td>Kartoffeln, mehligkochend</td>"));

        // Shopping list for the 2 portions shown, and out again.
        AppUser.tap(activity, R.id.save_to_shopping_list_button);
        // The shopping list stores the scaled amount without its unit, here "400" for 2 portions.
        assertEquals("400", KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class)
                .equalTo("groupID", 1L).equalTo("ingredientID", 101L).findFirst().getAmount());
        assertEquals(5, KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class).equalTo("groupID", 1L).count());
        // A second tap on the same button removes every row of the group instead of adding more.
        AppUser.tap(activity, R.id.save_to_shopping_list_button);
        assertEquals(0, KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class).equalTo("groupID", 1L).count());

        // Cook book in and out; each change is queued for the user-store sync (logged out: kept).
        AppUser.tap(activity, R.id.save_to_cook_book_button);
        // The selected state of the button mirrors whether the recipe is in the cook book.
        assertTrue(activity.findViewById(R.id.save_to_cook_book_button).isSelected());
        assertEquals(1, queued("I"));
        AppUser.tap(activity, R.id.save_to_cook_book_button);
        assertFalse(activity.findViewById(R.id.save_to_cook_book_button).isSelected());
        assertEquals(1, queued("D"));

        AppUser.tap(activity, R.id.share_button);
        // Sharing starts a chooser; the actual send intent is carried inside it as EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("rezept/1"));

        AppUser.tap(activity, R.id.container_cooking_videos_recipe_fragment);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenVideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertTrue(video.getStringExtra("streamURL").endsWith("media/clip/recipe-1.wav"));

        assertTrue(AppUser.tap(activity, R.id.tv_notice_fragment_recipe) instanceof NoteFormFragment);
        // Each form opens full screen over the recipe; closing it and idling returns to the recipe
        // before the next button is tapped.
        activity.closeFullscreenFormFragment();
        AppStart.idle();
        assertTrue(AppUser.tap(activity, R.id.recipe_fragment_stain_help_button) instanceof StainHelpFormFragment);
        activity.closeFullscreenFormFragment();
        AppStart.idle();
        assertTrue(AppUser.tap(activity, R.id.upload_button) instanceof ReporterUploadFormFragment);
        activity.closeFullscreenFormFragment();
        AppStart.idle();
        // The very same instance is still current, so none of the three forms replaced the recipe
        // screen.
        assertTrue(activity.getCurrentFragment() == recipe);

        // Cooked while logged out: the app asks for a login first; after it the post is counted.
        AppUser.tap(activity, R.id.cooked_button);
        // While logged out, the tap shows the login chooser instead of posting; the helper logs in
        // and waits until the app holds the account's profile.
        AppUser.logInThroughChooser("anna@example.org", "geheim123");
        // The counter and the selected state change only once the post answered after the login
        // has arrived.
        AppStart.waitFor(() -> "1".equals(text(activity, R.id.tv_cooked_counter_fragment_recipe))
                && activity.findViewById(R.id.cooked_button).isSelected());
        AppUser.tap(activity, R.id.cooked_button);
        // A second cooked tap does not post again; it only shows the already-cooked toast.
        assertEquals(activity.getString(R.string.recipe_already_cooked), ShadowToast.getTextOfLatestToast());

        assertTrue(AppUser.tap(activity, R.id.create_event_button) instanceof CookingEventFormFragment);
        activity.closeFullscreenFormFragment();
        AppStart.idle();

        AppUser.tap(activity, R.id.iv_back_button_fragment_recipe);
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // Going back to Home clears the keep-screen-on flag that the recipe screen set.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void aRepeatedDisplayShowsEachDishAndStepOnce() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.idle();
        RecipeFragment recipe = (RecipeFragment) activity.getCurrentFragment();
        // The containers are held from here on, so the counts below read the same views across
        // both updates.
        ViewGroup dishes = activity.findViewById(R.id.container_dish_fragment_recipe);
        ViewGroup steps = activity.findViewById(R.id.container_preparation_steps_fragment_recipe);
        AppStart.waitFor(() -> dishes.getChildCount() == 2 && steps.getChildCount() == 3);

        // Two updates in a row, as new data and the view's own creation give: the rows of the first
        // are still pending when the second lays them out again.
        recipe.updateView();
        // Both updates run without idling in between, so the rows of the first are still pending
        // when the second starts.
        recipe.updateView();
        // Several idle passes let every posted row addition run before counting.
        for (int i = 0; i < 10; i++) {
            AppStart.idle();
        }
        assertEquals(2, dishes.getChildCount());
        assertEquals(3, steps.getChildCount());
    }

    @Test
    public void theCookedAnswerAfterTheScreenWasRecreatedIsDropped() throws Exception {
        // The account is logged in before launch, so the cooked tap posts straight away without
        // the login chooser.
        EventsApp.loggedIn();
        MainActivity activity = AppUser.launch();
        // Opens recipe 2 directly through the tab manager instead of via a Home tile.
        activity.getTabManager().show(RecipeFragment.class).setData(2L).commit();
        AppStart.idle();
        String authkey = PreferencesHelper.getString(activity, "authkey");
        // The server's count before the tap, read with the stored authkey, is the baseline for the
        // wait below.
        int before = EventsApp.call("GET", "api/recipe/cooked", "authkey", authkey, "recipeId", "2").get("cnt").getAsInt();

        // The post is under way when a change of the configuration (e.g. dark mode) recreates the app.
        View cooked = AppUser.scrolledTo(activity, R.id.cooked_button);
        // A press on the centre of the button, after scrolling it clear of the bars, starts the
        // post; recreate follows at once while the post is still open.
        AppStart.press(cooked, cooked.getWidth() / 2f, cooked.getHeight() / 2f);
        activity.recreate();
        // Polls the server until its count is above the baseline; a failed call counts as not yet
        // and the poll goes on.
        AppStart.waitFor(() -> {
            try {
                return EventsApp.call("GET", "api/recipe/cooked", "authkey", authkey, "recipeId", "2").get("cnt").getAsInt() > before;
            } catch (Exception e) {
                return false;
            }
        });
        // Idling delivers the answer to the old, destroyed activity; the test passes if that
        // answer is dropped without a crash.
        AppStart.idle();
        assertTrue(activity.isDestroyed());
    }
}
