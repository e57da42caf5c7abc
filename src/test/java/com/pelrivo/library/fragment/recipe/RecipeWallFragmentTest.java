package com.pelrivo.library.fragment.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.form.RecipeCommentFragment;
import com.pelrivo.library.fragment.AppStart;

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
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String header(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_header_title_fragment_recipe_wall)).getText().toString();
    }

    @Test
    public void aLoggedInUserPostsACommentAndItIsListed() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.idle();
        assertTrue(AppUser.tap(activity, R.id.write_comment_button) instanceof RecipeWallFragment);
        AppStart.waitFor(() -> "Noch keine Kommentare".equals(header(activity)));

        // Not logged in: "add" asks for a login first, then opens the comment form.
        AppUser.tap(activity, R.id.btn_add_fragment_recipe_wall);
        AppUser.logInThroughChooser("anna@example.org", "geheim123");
        AppStart.idle();
        assertTrue(activity.getCurrentFragment() instanceof RecipeCommentFragment);

        // An empty comment is not sent: the form stays.
        assertTrue(AppUser.tap(activity, R.id.form_comment_btn) instanceof RecipeCommentFragment);

        ((EditText) activity.findViewById(R.id.et_recipe_comment)).setText("Mit Speck noch besser!");
        AppUser.tap(activity, R.id.form_comment_btn);
        AppStart.waitFor(() -> activity.getCurrentFragment() instanceof RecipeWallFragment
                && "Kommentare (1)".equals(header(activity)));
        ListView list = activity.findViewById(R.id.listview_fragment_recipe_wall);
        TextView message = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_message_listitem_recipe_comment);
        assertEquals("Mit Speck noch besser!", message.getText().toString());

        // Back on the recipe; opened again from Home, its counter counts the comment.
        AppUser.tap(activity, R.id.btn_back_fragment_recipe_wall);
        assertTrue(activity.getCurrentFragment() instanceof RecipeFragment);
        AppUser.tap(activity, R.id.tabbar_home);
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.waitFor(() -> "1".equals(((TextView) activity.findViewById(R.id.tv_comments_counter_fragment_recipe)).getText().toString()));
    }
}
