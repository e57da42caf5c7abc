/*
 * Checks that an upgrade keeps user data. UpdatedApp writes a shopping-list row into a Realm file
 * named "app.realm" at schema version 5, and only then runs the app's own start. The test then
 * follows the normal launch path from SplashActivity to MainActivity and into the shopping-list
 * tab, where the seeded ingredient text must be visible. The store the app opened must then accept
 * a UserStoreSync object and report schema version 6. The order inside onCreate matters: the
 * version-5 file must exist and be closed before super.onCreate opens it with the current
 * configuration.
 */
package com.pelrivo.library.data.v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.utils.realm.LibraryModule;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.CookBook;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.data.v2.IngredientGroup;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.data.v2.StainAid;
import com.pelrivo.library.data.v2.StainColor;
import com.pelrivo.library.data.v2.StainMaterial;
import com.pelrivo.library.data.v2.StainSource;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.common.Gallery;
import com.pelrivo.library.data.v2.common.Images;
import com.pelrivo.library.data.v2.common.Video;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.home.RecipeLite;
import com.pelrivo.library.data.v2.home.RecipeSuggestion;
import com.pelrivo.library.data.v2.location.Flag;
import com.pelrivo.library.data.v2.recipe.Ingredient;
import com.pelrivo.library.data.v2.recipe.Ingredients;
import com.pelrivo.library.data.v2.recipe.PopularRecipe;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.data.v2.recipe.Step;
import com.pelrivo.library.fragment.ShoppingListFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.EventParticipant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;


/**
 * J8 schema migration: the app installed over its previous version finds that version's store
 * (schema 5, no UserStoreSync yet); its start runs SWRMigration and the user's shopping list is still
 * there.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppSchemaMigrationTest.UpdatedApp.class)
public class AppSchemaMigrationTest {

    /** The app's model classes at schema version 5: UserStoreSync came with version 6. */
    @RealmModule(classes = {CookingEvent.class, EventParticipant.class, CookBook.class, HomeObject.class,
            RecipeSuggestion.class, RecipeLite.class, ShoppingList.class, StainAid.class, Text.class,
            com.pelrivo.library.data.v2.Duration.class, StainSource.class, Flag.class, Ingredient.class,
            Ingredients.class, Recipe.class, Step.class, PopularRecipe.class, StainColor.class, Category.class,
            Difficulty.class, Video.class, Gallery.class, Images.class, Cook.class, AppUserType.class,
            com.pelrivo.library.data.v2.Config.class, StainMaterial.class, IngredientGroup.class})
    static class Version5Module {
    }

    /** The app with the store its previous version left on the device. */
    public static class UpdatedApp extends de.zalmebex.ardbuffet.Application {
        @Override
        public void onCreate() {
            // Realm.init must run before any RealmConfiguration is built or Realm.getInstance is
            // called.
            Realm.init(this);
            // Opens the same file name the app uses at version 5. Only the classes of
            // Version5Module plus LibraryModule are included, so the written file has no
            // UserStoreSync table.
            Realm old = Realm.getInstance(new RealmConfiguration.Builder().name("app.realm").schemaVersion(5)
                    .modules(new Version5Module(), new LibraryModule()).build());
            // executeTransaction commits the write before the instance is closed, so the row is in
            // the file when the app reopens it.
            old.executeTransaction(realm -> {
                Ingredient leek = new Ingredient();
                leek.setId(9);
                leek.setTxt("Lauchstangen");
                leek.setUnit("Stück");
                // The ingredient text "Lauchstangen" is what the test later searches for on
                // screen. copyToRealm stores the list entry together with the ingredient it
                // references.
                realm.copyToRealm(new ShoppingList(1, "Kartoffelsuppe mit Majoran", leek, "2"));
            });
            // Realm will not open a file with a second, different configuration while an instance
            // with the first is still open. Closing here lets the app open "app.realm" at its own
            // version.
            old.close();
            // The real start runs after the seed, so it finds a version-5 file and has to migrate
            // it.
            super.onCreate();
        }
    }

    /**
     * Depth-first search of the view tree that checks the view itself before its children. It
     * returns true at the first visible TextView whose text contains the given string. A
     * non-matching leaf, or a group with no matching descendant, gives false.
     */
    private static boolean shows(View view, String text) {
        // isShown needs the view and every ancestor to be visible and attached, so text in hidden
        // views does not count.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void startMigratesThePreviousStoreAndTheShoppingListStays() {
        // With "first_start" false, the launch takes the returning-user path, the same one
        // AppStart.launch uses.
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        // setup() drives SplashActivity through create, start and resume. The activity it starts
        // is only recorded, so MainActivity is built from that recorded intent below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets work that SplashActivity posted run before its started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity())
                .setup().get();
        // idleFor advances the simulated clock by 500 ms, running everything posted on the main
        // thread within that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));

        // The click switches the current fragment. The idle that follows lets the transaction and
        // the list's load run before the assertions.
        main.findViewById(R.id.tabbar_shopping_list).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(main.getCurrentFragment() instanceof ShoppingListFragment);
        // The row written at version 5 is still on screen, so the migration kept the shopping
        // list.
        assertTrue(shows(main.getCurrentFragment().getView(), "Lauchstangen"));
        // The table version 6 brought is there for the sync queue.
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        // The insert only succeeds if the UserStoreSync table exists in the migrated file.
        realm.executeTransaction(r -> r.copyToRealm(new UserStoreSync("recipe", "42", "I", "42")));
        // The seeded file had no such table, so exactly one row means this insert landed in the
        // migrated store.
        assertEquals(1, realm.where(UserStoreSync.class).count());
        // The data manager's configuration must carry version 6, not the 5 used for the seed.
        assertEquals(6L, realm.getConfiguration().getSchemaVersion());
    }
}
