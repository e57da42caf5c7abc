/*
 * Exercises user-store sync in both directions against the stub server, logging in through the UI
 * as a user would. Local changes are made first: a recipe saved to the cook book and a note
 * written in the note form. The test waits until the UserStoreSync queue is empty, then reads the
 * server's user store directly through EventsApp calls with the same account. It then writes
 * changes there as a second install would, logs out and in again, and waits for them in the local
 * document store, while the recipe saved earlier stays.
 */
package com.pelrivo.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.cookingevent.EventsApp;
import com.pelrivo.library.fragment.form.NoteFormFragment;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.StubServer;

/**
 * J31 user-store sync both ways: the recipe book and notes changed here reach the server; what
 * another install saved or deleted there arrives here after a login.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStoreSyncTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, because both the app and the direct EventsApp calls talk to
        // it.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /** Logs in through the profile screen's login dialog, as a user does. */
    private static void login(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.drawer_item_profile).performClick();
        AppStart.idle();
        // While nobody is logged in, this button opens the login dialog. That dialog is an
        // AndroidX AlertDialog, unlike the logout confirmation further down.
        activity.findViewById(R.id.btn_logout_profile_fragment_profile).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_email_fragment_profile)).setText("anna@example.org");
        ((EditText) dialog.findViewById(R.id.et_pw_fragment_profile_form)).setText("geheim123");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits on the first name, which stands for the whole login round trip.
        AppStart.waitFor(() -> PreferencesHelper.getString(activity, "firstname", "").equals("Anna"));
    }

    @Test
    public void changesGoToTheServerAndChangesFromAnotherInstallArrive() throws Exception {
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two recipes are needed: the first is saved here, the second by the other install.
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(Recipe.class).count() > 1);
        login(activity);

        // saved here: a recipe in the cook book (as RecipeFragment does) and a note on it
        Recipe first = KonsoleDataManager.getInstance().getRealm().where(Recipe.class).findAll().get(0);
        Recipe second = KonsoleDataManager.getInstance().getRealm().where(Recipe.class).findAll().get(1);
        long firstId = first.getId();
        first.saveToCookBook();
        // Pushes the queued cook-book change now.
        activity.putUserStoreSync();
        activity.openFullscreenFormTab(NoteFormFragment.class, first);
        // Advances the main looper's clock by 500 ms, so posted and delayed work of the form
        // transaction runs before its field is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((EditText) activity.findViewById(R.id.et_note_activity_note)).setText("Weniger Salz");
        activity.findViewById(R.id.form_note_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits until every queued change has left the queue; reading the server before that would
        // race the upload.
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(UserStoreSync.class).count() == 0);

        // EventsApp.call takes the HTTP method, the path and then alternating names and values.
        String authkey = EventsApp.call("POST", "api/user/login", "email", "anna@example.org", "pw", "geheim123", "ver", "1").get("authkey").getAsString();
        JsonArray recipes = EventsApp.call("POST", "api/userstore/get", "authkey", authkey, "ver", "0", "typ", "recipe").getAsJsonArray("data");
        // Exactly one recipe entry is expected: the first recipe, keyed by its id as a string.
        assertEquals(1, recipes.size());
        assertEquals(String.valueOf(firstId), recipes.get(0).getAsJsonObject().get("did").getAsString());
        assertEquals(first.getTxt(), recipes.get(0).getAsJsonObject().getAsJsonObject("data").get("txt").getAsString());
        JsonArray notes = EventsApp.call("POST", "api/userstore/get", "authkey", authkey, "ver", "0", "typ", "notes").getAsJsonArray("data");
        // Note entries are keyed "recipes" plus the recipe id, for example recipes12 for recipe
        // 12.
        assertEquals("recipes" + firstId, notes.get(0).getAsJsonObject().get("did").getAsString());
        // The note typed in the form is also kept locally.
        assertEquals("Weniger Salz", LocalDocumentStore.getInstance().getRecipeNote(String.valueOf(firstId)));

        // the other install saves the second recipe and deletes the note
        JsonObject secondJson = recipes.get(0).getAsJsonObject().getAsJsonObject("data").deepCopy();
        secondJson.addProperty("txt", second.getTxt());
        EventsApp.call("POST", "api/userstore/put", "authkey", authkey, "typ", "recipe", "did", String.valueOf(second.getId()), "action", "I", "data", secondJson.toString());
        EventsApp.call("POST", "api/userstore/put", "authkey", authkey, "typ", "notes", "did", "recipes" + firstId, "action", "D", "data", "");

        // they arrive here after logging out and in again on the profile screen
        activity.findViewById(R.id.btn_logout_profile_fragment_profile).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // An empty authkey marks the logout as done before logging in again.
        AppStart.waitFor(() -> PreferencesHelper.getString(activity, "authkey", "").isEmpty());
        login(activity);
        // Both remote changes must arrive: the second recipe appears in the book and the deleted
        // note reads back as an empty string.
        AppStart.waitFor(() -> LocalDocumentStore.getInstance().isSavedToRecipeBook(String.valueOf(second.getId()))
                && LocalDocumentStore.getInstance().getRecipeNote(String.valueOf(firstId)).isEmpty());
        // The first recipe saved here survives the pull.
        assertTrue(LocalDocumentStore.getInstance().isSavedToRecipeBook(String.valueOf(firstId)));
        assertFalse(LocalDocumentStore.getInstance().getRecipesFromRecipeBook().isEmpty());
    }
}
