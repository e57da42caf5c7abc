/*
 * Abstract application base class that, in onCreate, builds the process-wide state the rest of the
 * app reads through static getters: the instance, resource, connectivity and tracking helpers, and
 * the data manager. It also starts push, applies default settings, opens the local document store
 * and sets up the Realm-backed KonsoleDataManager at schema version 6. Finally, it runs a one-time
 * migration of cook book entries and recipe notes into UserStoreSync rows, guarded by a stored
 * preference. The static getters return null until onCreate has run, and getProfileHelper returns
 * null until initializeProfileHelper is called.
 */
package com.pelrivo.library;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.multidex.MultiDexApplication;

import com.google.gson.Gson;
import com.pelrivo.android.library.data.Updater;
import com.pelrivo.android.library.util.DefaultSettingsHelper;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.breakingpush.InitializationException;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.utils.LibLog;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Config;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.CookBook;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.data.v2.Duration;
import com.pelrivo.library.data.v2.IngredientGroup;
import com.pelrivo.library.data.v2.StainAid;
import com.pelrivo.library.data.v2.StainColor;
import com.pelrivo.library.data.v2.StainMaterial;
import com.pelrivo.library.data.v2.StainSource;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.home.RecipeSuggestion;
import com.pelrivo.library.data.v2.location.Flag;
import com.pelrivo.library.data.v2.recipe.PopularRecipe;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.data.v2.utils.SWRMigration;
import com.pelrivo.library.data.v2.utils.SWRModule;
import com.pelrivo.library.server.RecipeNote;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.library.util.ResourceHelper;
import com.pelrivo.library.util.TrackingHelper;
import com.pelrivo.library.widget.util.DimensionHelper;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public abstract class Application extends MultiDexApplication {

    private static final String TAG = Application.class.getSimpleName();

    /**
     * Preference key whose true value marks the user-store migration as done, so later starts skip
     * it.
     */
    private static final String DATA_MIGRATION_FOR_USER_STORE_DB_VER_6 = "swr.migration.data.for.db.version.6";

    /**
     * Assigned only if KonsoleDataManager.initialize returns without throwing, and otherwise stays
     * null.
     */
    private static Updater dataManager;

    private static NetworkConnectionHelper connectionHelper;

    private static IntentFilter connectionIntentFilter;

    private static Application theInstance = null;

    private static ResourceHelper resourceHelper = null;

    private static DimensionHelper dimensionHelper = null;

    private static TrackingHelper trackingHelper = null;

    private static ProfileHelper profileHelper = null;

    private static String currentBaseDataUrl = null;

    /**
     * Starts false and is flipped only by onActivityInForeground and onActivityInBackground.
     */
    private static boolean appIsInForeground = false;

    public static NetworkConnectionHelper getConnectionHelper() {

        return connectionHelper;
    }

    public static IntentFilter getConnectionIntentFilter() {

        return connectionIntentFilter;
    }

    public static String getCurrentBaseUrl() {

        Log.v(TAG, "getCurrentBaseUrl(" + currentBaseDataUrl + ")");
        return currentBaseDataUrl;
    }

    /**
     * Created lazily on the first call. Later calls ignore the context argument and return that
     * same instance.
     */
    public static DimensionHelper getDimensionHelper(Context context) {
        if (dimensionHelper == null) {
            dimensionHelper = new DimensionHelper(context);
        }
        Log.v(TAG, "getDimensionHelper(" + dimensionHelper + ")");
        return dimensionHelper;
    }

    /**
     * access global singleton
     *
     * @return the application instance
     */
    public static Application getInstance() {

        return theInstance;
    }

    public static ProfileHelper getProfileHelper() {

        return profileHelper;
    }

    public static ResourceHelper getResourceHelper() {
        Log.v(TAG, "getResourceHelper(" + resourceHelper + ")");
        return resourceHelper;
    }

    public static TrackingHelper getTrackingHelper() {
        Log.v(TAG, "getTrackingHelper(" + trackingHelper + ")");
        return trackingHelper;
    }

    /**
     * Each call replaces the current helper with a new one built from the given context.
     */
    public static void initializeProfileHelper(Context context) {
        profileHelper = new ProfileHelper(context);
    }

    public static boolean isAppInForeground() {
        return appIsInForeground;
    }

    public abstract String getApplicationID();

    public abstract void glideInImage(Context context, String url, int placeholderResource, ImageView target);

    public abstract void glideInImageCropped(Context context, String url, int placeholderResource, ImageView target);

    /**
     * Called once in onCreate, and the result is cached for getResourceHelper.
     */
    protected abstract ResourceHelper getResourceHelperInternal();

    public void onActivityInBackground() {
        appIsInForeground = false;
    }

    public void onActivityInForeground(Context context) {
        appIsInForeground = true;
    }

    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate");
        super.onCreate();

        // Level 5 turns on all five LibLog flags, from ERROR through VERBOSE.
        LibLog.setLogLevel(5);
        com.pelrivo.tools.library.utils.LibLog.setLogLevel(5);
        com.pelrivo.breakingpush.utils.PushLog.setLogLevel(5);

        // Published before the remaining setup steps, so getInstance already returns this object
        // while they run.
        theInstance = this;

        // initialize push
        try {
            BreakingPush.getInstance().onApplicationCreate(getApplicationContext());
        } catch (InitializationException e) {
            // A push setup failure is only logged, and onCreate continues with the remaining
            // steps.
            Log.e(TAG, e.getMessage());
        }

        resourceHelper = getResourceHelperInternal();

        // set the connectionIntentFilter
        connectionIntentFilter = new IntentFilter();
        // The filter matches connectivity-change broadcasts and is exposed through
        // getConnectionIntentFilter alongside connectionHelper.
        connectionIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        connectionHelper = new NetworkConnectionHelper();

        // keep tracking
        trackingHelper = new TrackingHelper(this);
        trackingHelper.onApplicationCreate();

        DefaultSettingsHelper.applyDefaultSettings(getApplicationContext(), "settings_config.properties");

        // Must be initialised before the migration below, which writes recipe-book entries and
        // notes into this store.
        LocalDocumentStore.init(getApplicationContext());

        try {
            // The first four keys pass an extra true argument and the rest use the two-argument
            // form. Any exception thrown during setup is caught and logged below, and the
            // migration still calls KonsoleDataManager.getInstance afterwards.
            KonsoleDataManager.initialize(this, new KonsoleDataManager.Builder()
                    .setAppModule(new SWRModule())
                    .setSchemaVersion(6L)
                    .setMigragtion(new SWRMigration())
                    .addDataKey("config", true, Config.class)
                    .addDataKey("homefeed", true, HomeObject.class)
                    .addDataKey("recipeSuggestions", true, RecipeSuggestion.class)
                    .addDataKey("appusertyps", true, AppUserType.class)
                    .addDataKey("recipes", Recipe.class)
                    .addDataKey("categories", Category.class)
                    .addDataKey("difficulties", Difficulty.class)
                    .addDataKey("durations", Duration.class)
                    .addDataKey("ingredientgrps", IngredientGroup.class)
                    .addDataKey("cook", Cook.class)
                    .addDataKey("stainSources", StainSource.class)
                    .addDataKey("stainMaterial", StainMaterial.class)
                    .addDataKey("stainColors", StainColor.class)
                    .addDataKey("stainAids", StainAid.class)
                    .addDataKey("flags", Flag.class)
                    .addDataKey("texts", Text.class)
                    .addDataKey("toprecipes", PopularRecipe.class));
            // The Updater is handed a callback that terminates the KonsoleDataManager instance,
            // and onTerminate calls dataManager.update.
            dataManager = new Updater(() -> KonsoleDataManager.getInstance().terminate());
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()), e);
        }

        // migrate user stores
        if (!PreferencesHelper.getBoolean(getApplicationContext(), DATA_MIGRATION_FOR_USER_STORE_DB_VER_6, Boolean.FALSE)) {
            // The whole migration runs in one Realm transaction. If it throws, the transaction is
            // cancelled before the flag is written, so the migration runs again on the next start.
            KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    runUserStoreSyncMigrations(realm);
                }
            });
            // Stored only after the transaction returns, so a partial migration is never marked as
            // done.
            PreferencesHelper.set(getApplicationContext(), DATA_MIGRATION_FOR_USER_STORE_DB_VER_6, true);
        }
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        dataManager.update();
    }

    /**
     * Runs inside the transaction opened in onCreate. It converts each cook book entry whose
     * recipe still exists into a recipe-book document plus a sync row, deletes all CookBook rows,
     * and then does the same for each recipe that has a non-empty note.
     */
    private void runUserStoreSyncMigrations(Realm realm) {
        // migrate current realm user Recipe Book to user store sync entries
        List<CookBook> cookBooks = realm.where(CookBook.class).findAll();
        if (cookBooks != null) {
            for (CookBook cookBook : cookBooks) {
                // The recipe is matched by its id field through the data manager's Realm, using
                // the cook book's recipe ID.
                Recipe recipe = KonsoleDataManager.getInstance().getRealm().where(Recipe.class).equalTo("id", cookBook.getRecipeID()).findFirst();
                if (recipe != null) { // skip recipes missing from the database
                    // copyFromRealm yields a detached copy, so the document store receives a plain
                    // object that is not tied to Realm.
                    Recipe recipeCopy = KonsoleDataManager.getInstance().getRealm().copyFromRealm(recipe);

                    LocalDocumentStore.getInstance().saveToRecipeBook(recipeCopy);

                    // The sync id and the payload are both the recipe id as text, so recipe id 42
                    // gives "42" for both.
                    String syncDid = String.valueOf(recipeCopy.getId());
                    UserStoreSync userStoreSync = new UserStoreSync(ProfileHelper.SyncType.RECIPE_BOOK.label, String.valueOf(recipeCopy.getId()), ProfileHelper.Action.I.toString(), syncDid);
                    // copyToRealm needs an open write transaction, which executeTransaction
                    // provides here.
                    realm.copyToRealm(userStoreSync);
                }
            }
        }

        // flush cook book table
        try {
            // A delete failure is only printed, so the note migration below still runs.
            realm.delete(CookBook.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // migrate current realm user notes to user store sync entries
        RealmQuery recipeQuery = realm.where(Recipe.class);
        // Excludes null notes. The loop further down also skips empty ones, so a note of ""
        // produces no entry.
        recipeQuery.isNotNull("note");
        List<Recipe> recipesWithNotes = recipeQuery.findAll();
        if (recipesWithNotes != null) {
            for (Recipe recipe : recipesWithNotes) {
                if (StringUtils.isEmpty(recipe.getNote())) continue;
                String recipeId = String.valueOf(recipe.getId());
                String recipeNote = recipe.getNote();
                String action = ProfileHelper.Action.I.toString();

                LocalDocumentStore.getInstance().setRecipeNote(recipeId, recipeNote);

                RecipeNote note = new RecipeNote(recipeId, recipeNote);
                // Unlike the recipe-book rows, the payload here is the whole note serialised to
                // JSON with Gson.
                String notePayload = new Gson().toJson(note, RecipeNote.class);

                // The sync id comes from the note itself rather than from the recipe id.
                UserStoreSync userStoreSync = new UserStoreSync(ProfileHelper.SyncType.RECIPE_NOTES.label, note.getSyncDid(), action, notePayload);
                realm.copyToRealm(userStoreSync);
            }
        }
    }
}
