/*
 * Drives the data library end to end under Robolectric: each test builds a KonsoleDataManager from
 * the shared appBuilder with the data keys it needs. The Realm rows are filled either by the
 * loader from the stub server or by pages handed straight to DataBaseManager, and are then read
 * with the queries the app uses. VersionData rows, one per loaded key, are the signal that a load
 * has finished. Because the manager is a singleton, every test calls initialize before
 * getInstance, and tearDown ends the manager and the stub server after each test.
 */
package com.pelrivo.data.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.pelrivo.data.library.data.KonsoleData;
import com.pelrivo.data.library.db.DataBaseManager;
import com.pelrivo.data.library.server.DataLoader;
import com.pelrivo.data.library.server.KonsoleDataResponse;
import com.pelrivo.data.library.server.VersionData;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.data.v2.utils.SWRMigration;
import com.pelrivo.library.data.v2.utils.SWRModule;
import com.pelrivo.library.fragment.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import server.StubServer;

/**
 * The data library loads the content feeds of the stub server into Realm, where the screens'
 * queries find them; server pages delete, update and drop outdated rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KonsoleDataManagerTest {

    /**
     * Runs after every test, so the next test's initialize starts without the previous manager or
     * server still running.
     */
    @After
    public void tearDown() {
        KonsoleDataManager.getInstance().terminate();
        StubServer.stop();
    }

    /**
     * All tests share schema version 6 with the app's module and migration, so the Realm they open
     * uses the app's own schema setup.
     */
    private static KonsoleDataManager.Builder appBuilder() {
        return new KonsoleDataManager.Builder().setAppModule(new SWRModule()).setSchemaVersion(6L)
                .setMigragtion(new SWRMigration());
    }

    @Test
    public void feedsAreLoadedAndReadAsTheScreensReadThem() throws Exception {
        AppStart.startServer();
        Context context = RuntimeEnvironment.getApplication();
        KonsoleDataManager.initialize(context, appBuilder()
                .addDataKey("homefeed", true, HomeObject.class)
                .addDataKey("recipes", Recipe.class)
                .addDataKey("categories", Category.class));

        // Waits until there is one version row per registered key: three keys give three rows. The
        // assertion below then checks that there is exactly one per key and no extra row.
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(VersionData.class).count() >= 3);
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        assertEquals(3, realm.where(VersionData.class).count());

        Recipe recipe = realm.where(Recipe.class).equalTo("id", 1L).findFirst();
        assertNotNull(recipe);
        assertEquals("Kartoffelsuppe mit Majoran", recipe.getTxt());
        // Both ids 1 and 3 must be loaded, so the count over the two ids is 2.
        assertEquals(2, realm.where(Category.class).in("id", new Integer[]{1, 3}).count());

        // HomeFragment's query for a user of type 2: items for every type plus those for type 2.
        RealmQuery<HomeObject> query = realm.where(HomeObject.class);
        // The group keeps the or between the empty check and the type match apart from the sort
        // added after it.
        query.beginGroup();
        query.isEmpty("app_user_typ");
        query.or();
        query.in("app_user_typ.integer", new Long[]{2L});
        query.endGroup();
        query.sort("sort");
        RealmResults<HomeObject> home = query.findAll();
        // Eleven items match. The first is id 1, and the loop checks that sort strictly rises and
        // that item 2 never appears, since id 1 already holds the first place.
        assertEquals(11, home.size());
        assertEquals(1, home.get(0).getId());
        for (int i = 1; i < home.size(); i++) {
            assertTrue(home.get(i - 1).getSort() < home.get(i).getSort());
            assertTrue(home.get(i).getId() != 2);
        }
    }

    @Test
    public void pageDeletesUpdatesAndDropsRowsBelowTheMinimumVersion() {
        // A key the stub server does not serve, so only this test writes Cook rows.
        KonsoleDataManager.initialize(RuntimeEnvironment.getApplication(), appBuilder()
                .addDataKey("test-cooks", Cook.class));
        Gson gson = new Gson();
        // First page: all=1 carries rows 1 to 3 at version 1 with minver 0, so every row is kept.
        // The k1 value is what getName returns later.
        DataBaseManager.getInstance().updateKonsoleData(Cook.class, gson.fromJson("{\"typ\":\"test-cooks\","
                + "\"subtyp\":\"-\",\"all\":1,\"data\":[{\"i\":1,\"v\":1,\"k1\":\"Anna\",\"d\":{}},"
                + "{\"i\":2,\"v\":1,\"k1\":\"Ben\",\"d\":{}},{\"i\":3,\"v\":1,\"k1\":\"Cem\",\"d\":{}}],"
                + "\"minver\":0,\"lastPage\":1,\"eof\":1}", KonsoleDataResponse.class));

        // Second page: all=0 patches the stored rows. It deletes id 2 and raises id 3 to version 2
        // with a new name, and minver 2 removes rows still below version 2.
        DataBaseManager.getInstance().updateKonsoleData(Cook.class, gson.fromJson("{\"typ\":\"test-cooks\","
                + "\"subtyp\":\"-\",\"all\":0,\"del\":[2],\"data\":[{\"i\":3,\"v\":2,\"k1\":\"Cem Yilmaz\",\"d\":{}}],"
                + "\"minver\":2,\"lastPage\":1,\"eof\":1}", KonsoleDataResponse.class));

        Realm realm = KonsoleDataManager.getInstance().getRealm();
        RealmResults<Cook> cooks = realm.where(Cook.class).findAll();
        // Trace: {1,2,3} minus the deleted 2 leaves {1,3}. Id 1 is still at version 1, below
        // minver 2, and is dropped, leaving only 3.
        assertEquals(1, cooks.size());
        assertEquals(3, cooks.get(0).getId());
        assertEquals("Cem Yilmaz", cooks.get(0).getName());
    }

    @Test
    public void singleItemIsHandedToTheListenerAndAMissingOneAsNull() throws Exception {
        AppStart.startServer();
        KonsoleDataManager.initialize(RuntimeEnvironment.getApplication(), appBuilder()
                .addDataKey("test-cooks", Cook.class));
        // Arrays let the lambdas store results, since captured locals must be effectively final.
        // Index 0 is for id 2 and index 1 for id 999.
        final KonsoleData[] results = new KonsoleData[2];
        final int[] calls = {0};
        DataLoader.getInstance().loadSingleData(2, "recipes", "-", data -> {
            results[0] = data;
            calls[0]++;
        });
        DataLoader.getInstance().loadSingleData(999, "recipes", "-", data -> {
            results[1] = data;
            calls[0]++;
        });

        // Both listeners must have run, and a count of exactly 2 shows that neither fired twice.
        AppStart.waitFor(() -> calls[0] >= 2);
        assertEquals(2, calls[0]);
        assertEquals(2, results[0].getID());
        // Id 999 is not served, yet its listener is still called, with null.
        assertEquals(null, results[1]);
    }

    @Test
    public void cleanUpEmptiesAKeyAndAForcedUpdateLoadsItAgain() throws Exception {
        AppStart.startServer();
        KonsoleDataManager.initialize(RuntimeEnvironment.getApplication(), appBuilder()
                .addDataKey("categories", Category.class));
        KonsoleDataManager manager = KonsoleDataManager.getInstance();
        waitForCategories(manager);
        // Remembered so the forced reload can be compared with the first load.
        long loaded = manager.getRealm().where(Category.class).count();

        // cleanUpData removes both the key's rows and its version row, as the two checks below
        // show.
        manager.cleanUpData(Category.class);
        assertEquals(0, manager.getRealm().where(Category.class).count());
        assertEquals(0, manager.getRealm().where(VersionData.class).equalTo("typ", "categories").count());

        // The background poll sleeps a minute now: only the forced update loads the key again.
        manager.forceUpdateAsync(Category.class);
        waitForCategories(manager);
        // The forced reload brings back the same number of rows as the first load.
        assertEquals(loaded, manager.getRealm().where(Category.class).count());
    }

    /** Waits until the key's version row is written, the last step of its load. */
    private static void waitForCategories(KonsoleDataManager manager) throws InterruptedException {
        AppStart.waitFor(() -> manager.getRealm().where(VersionData.class).equalTo("typ", "categories").count() > 0);
        assertTrue(manager.getRealm().where(Category.class).count() > 0);
    }
}
