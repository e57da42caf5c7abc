/*
 * Drives a recipe note through the real activity. Opening the first home item shows a recipe, its
 * note link opens NoteFormFragment, and the form's save and cancel buttons lead back to the
 * recipe. After each step the test reads the note from LocalDocumentStore and counts the sync rows
 * in the local database. This checks both that the text lands locally and that it is queued. The
 * stub server runs once for the whole class.
 */
package com.pelrivo.library.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.recipe.AppUser;
import com.pelrivo.library.fragment.recipe.RecipeFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J25 recipe note from the recipe's note button: saved locally, shown again, queued for sync. */
@RunWith(RobolectricTestRunner.class)
public class NoteFormFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static EditText note(MainActivity activity) {
        return activity.findViewById(R.id.et_note_activity_note);
    }

    /**
     * Counts the sync rows for notes with the given action; the first save is expected to add one
     * row with action "I" and a later change one with "U".
     */
    private static long queued(String action) {
        return KonsoleDataManager.getInstance().getRealm().where(UserStoreSync.class)
                .equalTo("typ", "notes").equalTo("action", action).count();
    }

    @Test
    public void aNoteIsSavedShownAgainAndQueued() throws Exception {
        MainActivity activity = AppUser.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, 0);
        AppStart.idle();

        assertTrue(AppUser.tap(activity, R.id.tv_notice_fragment_recipe) instanceof NoteFormFragment);
        // The surrounding spaces are typed on purpose: the stored note is expected trimmed, so "
        // Mit frischem Majoran.  " reads back as "Mit frischem Majoran.".
        note(activity).setText("  Mit frischem Majoran.  ");
        assertTrue(AppUser.tap(activity, R.id.form_note_btn) instanceof RecipeFragment);
        assertEquals("Mit frischem Majoran.", LocalDocumentStore.getInstance().getRecipeNote("1"));
        assertEquals(1, queued("I"));

        // Shown again; an edit that is cancelled is dropped.
        AppUser.tap(activity, R.id.tv_notice_fragment_recipe);
        assertEquals("Mit frischem Majoran.", note(activity).getText().toString());
        note(activity).setText("verworfen");
        AppUser.tap(activity, R.id.form_cancel_btn);
        assertEquals("Mit frischem Majoran.", LocalDocumentStore.getInstance().getRecipeNote("1"));

        // A changed note is queued as an update.
        AppUser.tap(activity, R.id.tv_notice_fragment_recipe);
        assertEquals("Mit frischem Majoran.", note(activity).getText().toString());
        note(activity).setText("Mit frischem Majoran und Speck.");
        AppUser.tap(activity, R.id.form_note_btn);
        assertEquals("Mit frischem Majoran und Speck.", LocalDocumentStore.getInstance().getRecipeNote("1"));
        assertEquals(1, queued("U"));
    }
}
