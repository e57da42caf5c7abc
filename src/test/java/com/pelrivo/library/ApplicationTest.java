package com.pelrivo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.CookBook;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.recipe.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The app's Application wires the data layer and the document store at start, and the one-time
 * user-store migration moves the old Realm cook book and notes into the document store and the
 * sync queue.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    private static final String MIGRATION_DONE = "swr.migration.data.for.db.version.6";

    @Test
    public void startMovesTheOldCookBookAndNotesIntoTheUserStore() {
        Application app = (Application) RuntimeEnvironment.getApplication();
        Context context = app.getApplicationContext();
        assertNotNull(LocalDocumentStore.getInstance());
        assertTrue(PreferencesHelper.getBoolean(context, MIGRATION_DONE, Boolean.FALSE));

        // State an older version left: a cook book row and a recipe with a note in Realm.
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        realm.executeTransaction(r -> {
            Recipe recipe = new Recipe();
            recipe.setId(77);
            recipe.setTxt("Linsensuppe");
            recipe.setNote("mehr Essig");
            r.copyToRealm(recipe);
            r.copyToRealm(new CookBook(77, "Linsensuppe"));
        });
        PreferencesHelper.set(context, MIGRATION_DONE, false);

        app.onCreate();

        assertTrue(LocalDocumentStore.getInstance().isSavedToRecipeBook("77"));
        assertEquals("mehr Essig", LocalDocumentStore.getInstance().getRecipeNote("77"));
        realm = KonsoleDataManager.getInstance().getRealm();
        assertEquals(0, realm.where(CookBook.class).count());
        RealmResults<UserStoreSync> queue = realm.where(UserStoreSync.class).sort("timestamp", Sort.ASCENDING).findAll();
        assertEquals(2, queue.size());
        assertEquals("77", queue.get(0).getDid());
        assertEquals("recipes77", queue.get(1).getDid());
        assertTrue(PreferencesHelper.getBoolean(context, MIGRATION_DONE, Boolean.FALSE));
    }
}
