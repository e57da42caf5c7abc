/*
 * Checks what a stored recipe does when it goes to the shopping list or the cook book. Each test
 * gets a Realm set up through KonsoleDataManager plus the local document store. Setup copies a
 * recipe with one ingredient group into Realm and keeps the managed copy the tests act on;
 * tear-down terminates the manager and clears the store. The shopping-list test checks scaling and
 * row fields; the cook-book test checks the saved copy and a sync queue of one insert and one
 * delete.
 */
package com.pelrivo.library.data.v2.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.utils.SWRMigration;
import com.pelrivo.library.data.v2.utils.SWRModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * What the recipe screen does with a stored recipe: shopping list and recipe book.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecipeTest {

    /**
     * The managed copy returned by copyToRealm, not the unmanaged object built in setUp.
     */
    private Recipe recipe;

    @Before
    public void setUp() {
        // A key the content server does not serve, so the loader writes nothing here.
        KonsoleDataManager.initialize(RuntimeEnvironment.getApplication(), new KonsoleDataManager.Builder()
                .setAppModule(new SWRModule()).setSchemaVersion(6L).setMigragtion(new SWRMigration())
                .addDataKey("test-cooks", Cook.class));
        // The cook-book test writes its saved copy to this store.
        LocalDocumentStore.init(RuntimeEnvironment.getApplication());
        Recipe unmanaged = new Recipe();
        unmanaged.setId(12);
        unmanaged.setTxt("Gulasch");
        Ingredients group = new Ingredients();
        // One numeric and one non-numeric amount, so both cases of scaling are covered.
        group.setItems(new RealmList<>(ingredient(1, "Rindfleisch", "500", "g"), ingredient(2, "Zwiebeln", "etwas", "")));
        unmanaged.setIngredients(new RealmList<>(group));
        Realm realm = KonsoleDataManager.getInstance().getRealm();
        // Realm writes must run inside a transaction; copyToRealm outside one throws.
        realm.beginTransaction();
        recipe = realm.copyToRealm(unmanaged);
        realm.commitTransaction();
    }

    @After
    public void tearDown() {
        // Closes the manager, so the next setUp can initialize it again.
        KonsoleDataManager.getInstance().terminate();
        LocalDocumentStore.clear();
    }

    private static Ingredient ingredient(int id, String txt, String amount, String unit) {
        Ingredient ingredient = new Ingredient();
        ingredient.setId(id);
        ingredient.setTxt(txt);
        ingredient.setAmount(amount);
        ingredient.setUnit(unit);
        return ingredient;
    }

    @Test
    public void ingredientsGoToTheShoppingListScaledAndLeaveItAgain() {
        recipe.saveToShoppingList(1.5);

        assertTrue(recipe.isSavedInShoppingList());
        RealmResults<ShoppingList> rows = KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class)
                .equalTo("groupID", 12L).sort("ingredientID").findAll();
        assertEquals(2, rows.size());
        // 500 g times the factor 1.5 gives "750", with no decimals.
        assertEquals("750", rows.get(0).getAmount());
        assertEquals("g", rows.get(0).getUnit());
        // The group name is the recipe's txt.
        assertEquals("Gulasch", rows.get(0).getGroupName());
        // Not a number: kept as it is.
        assertEquals("etwas", rows.get(1).getAmount());
        // New rows start unchecked.
        assertFalse(rows.get(1).isChecked());

        recipe.deleteFromShoppingList();

        assertFalse(recipe.isSavedInShoppingList());
    }

    @Test
    public void savingToTheCookBookStoresACopyAndQueuesTheSync() {
        recipe.saveToCookBook();

        assertTrue(recipe.isSavedInCookBook());
        assertEquals("Gulasch", LocalDocumentStore.getInstance().getRecipesFromRecipeBook().get(0).getTxt());

        recipe.deleteFromCookBook();

        assertFalse(recipe.isSavedInCookBook());
        RealmResults<UserStoreSync> queue = KonsoleDataManager.getInstance().getRealm().where(UserStoreSync.class)
                .sort("timestamp", Sort.ASCENDING).findAll();
        assertEquals(2, queue.size());
        assertEquals("I", queue.get(0).getAction());
        // The did is the recipe id as a string.
        assertEquals("12", queue.get(0).getDid());
        // Deleting queues its own D entry instead of removing the earlier insert, so the queue
        // holds both.
        assertEquals("D", queue.get(1).getAction());
    }
}
