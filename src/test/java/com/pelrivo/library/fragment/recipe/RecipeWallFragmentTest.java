/*
 * Drives the recipe comment wall through the running app against one stub server, which is started
 * once for the whole class and stopped after it. The first test opens Home's first recipe and its
 * wall. It then logs in through the chooser, checks that an empty comment keeps the form, posts a
 * comment and sees it both listed on the wall and counted on the recipe. It also checks that the
 * wall shows no rows when reopened while offline. The other tests recreate the activity while the
 * wall is loading, and press send twice and then cancel, which must store exactly one comment.
 */
package com.pelrivo.library.fragment.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.form.RecipeCommentFragment;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.cookingevent.EventsApp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J21 recipe wall: the recipe's comments button, login, then a comment posted and listed. */
@RunWith(RobolectricTestRunner.class)
public class RecipeWallFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so all three tests talk to the same server and see what
        // earlier tests posted to it.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * The wall's title doubles as its state: the tests expect "Noch keine Kommentare" for an empty
     * wall and "Kommentare (1)" after one post.
     */
    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_header_title_fragment_recipe_wall)).getText().toString();
    }

    @Test
    public void aLoggedInUserPostsACommentAndItIsListed() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        // Lets the recipe screen opened by the Home click settle before its comments button is
        // looked up.
        AppStart.idle();
        assertTrue(AppUser.tap(activity, R.id.write_comment_button) instanceof RecipeWallFragment);
        // The empty-wall title shows this recipe starts the test without comments, which the later
        // count of one depends on.
        AppStart.waitFor(() -> "Noch keine Kommentare".equals(header(activity)));

        // Not logged in: "add" asks for a login first, then opens the comment form.
        AppUser.tap(activity, R.id.btn_add_fragment_recipe_wall);
        // Logging in here is what lets the add tap go on to the comment form instead of stopping
        // at the login.
        AppUser.logInThroughChooser("anna@example.org", "geheim123");
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof RecipeCommentFragment);

        // An empty comment is not sent: the form stays.
        assertTrue(AppUser.tap(activity, R.id.form_comment_btn) instanceof RecipeCommentFragment);

        ((EditText) activity.findViewById(R.id.et_recipe_comment)).setText("Mit Speck noch besser!");
        // With text entered, send posts the comment and the form is expected to close back to the
        // wall.
        AppUser.tap(activity, R.id.form_comment_btn);
        // Both conditions are needed: the wall being current shows the form closed, and the title
        // shows the wall reloaded with the new comment.
        AppStart.waitFor(() -> activity.getCurrentFragment() instanceof RecipeWallFragment
                && "Kommentare (1)".equals(header(activity)));
        ListView list = activity.findViewById(R.id.listview_fragment_recipe_wall);
        // The row view is built straight from the adapter for position 0, so the check does not
        // depend on the list having laid out its children.
        TextView message = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message_listitem_recipe_comment);
        assertEquals("Mit Speck noch besser!", message.getText().toString());

        // Back on the recipe; opened again from Home, its counter counts the comment.
        AppUser.tap(activity, R.id.btn_back_fragment_recipe_wall);
        assertTrue(activity.getCurrentFragment() instanceof RecipeFragment);
        AppUser.tap(activity, R.id.tabbar_home);
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        // The recipe screen is opened anew from Home, so its counter of 1 comes from a fresh load
        // rather than from the wall.
        AppStart.waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_comments_counter_fragment_recipe)).getText().toString()));

        // The hidden wall drops its rows: shown again while offline, it lists none.
        AppStart.tap(AppUser.scrolledTo(activity, R.id.write_comment_button));
        // While the server is still up, reopening the wall fills it again with the one comment.
        AppStart.waitFor(() -> list.getChildCount() == 1);
        AppUser.tap(activity, R.id.btn_back_fragment_recipe_wall);
        // Stopping the server makes the next load of the wall fail.
        StubServer.stop();
        AppStart.tap(AppUser.scrolledTo(activity, R.id.write_comment_button));
        // Checked right after the tap without waiting, so the rows must already be gone when the
        // hidden wall is shown again.
        assertEquals(0, list.getChildCount());
        // Restarted so the rest of the class still finds a server; the AfterClass method stops it
        // in the end.
        AppStart.startServer();
    }

    @Test
    public void theWallsAnswerAfterTheScreenWasRecreatedIsDropped() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.idle();
        // The wall is loading when a change of the configuration (e.g. dark mode) recreates the app.
        View comments = AppUser.scrolledTo(activity, R.id.write_comment_button);
        // A press on the centre of the comments button is followed at once by the recreate, so the
        // activity is replaced before the wall's answer is handled.
        AppStart.press(comments, comments.getWidth() / 2f, comments.getHeight() / 2f);
        activity.recreate();
        // Ten rounds of 50 ms sleep plus idling, about half a second, give the late answer time to
        // arrive; the test fails if handling it throws.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            AppStart.idle();
        }
        // The old activity must end destroyed after the answer came in.
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void sendTappedTwiceThenTheFormClosedPostsOnceAndLeavesTheWallOpen() throws Exception {
        MainActivity activity = AppUser.launch();
        // Recipe 2 as a link opens it, so the other case finds recipe 1 without comments.
        activity.getTabManager().show(RecipeFragment.class).setData(2L).commit();
        AppStart.idle();
        AppUser.tap(activity, R.id.write_comment_button);
        AppUser.tap(activity, R.id.btn_add_fragment_recipe_wall);
        AppUser.logInThroughChooser("anna@example.org", "geheim123");
        AppStart.idle();
        // The server's own count for recipe 2, read before sending, is the baseline for checking
        // that exactly one comment is added.
        int before = EventsApp.call("GET", "api/recipe/wall", "recipeId", "2").getAsJsonArray("data").size();

        // Two taps on send before the answer, then the form is closed while the post still runs.
        ((EditText) activity.findViewById(R.id.et_recipe_comment)).setText("Doppelt gemoppelt");
        View send = AppUser.find(activity, R.id.form_comment_btn);
        View cancel = AppUser.find(activity, R.id.form_cancel_btn);
        // Both sends and the cancel are pressed with no idling in between, so all three land
        // before the post's answer.
        AppStart.press(send, send.getWidth() / 2f, send.getHeight() / 2f);
        AppStart.press(send, send.getWidth() / 2f, send.getHeight() / 2f);
        AppStart.press(cancel, cancel.getWidth() / 2f, cancel.getHeight() / 2f);
        AppStart.idle();
        // Cancel closes the form back to the wall even though the post is still running.
        assertTrue(activity.getCurrentFragment() instanceof RecipeWallFragment);
        // Polls the server until its count rises; a failed call counts as not yet.
        AppStart.waitFor(() -> {
            try {
                return EventsApp.call("GET", "api/recipe/wall", "recipeId", "2").getAsJsonArray("data").size() > before;
            } catch (Exception e) {
                return false;
            }
        });
        AppStart.idle();
        // Exactly one more than before: the second tap on send did not post again.
        assertEquals(before + 1, EventsApp.call("GET", "api/recipe/wall", "recipeId", "2").getAsJsonArray("data").size());
        // The wall stays open after the late answer arrives for a form that was already closed.
        assertTrue(activity.getCurrentFragment() instanceof RecipeWallFragment);
    }
}
