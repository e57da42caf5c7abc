/*
 * Checks that the local document store keeps recipe-book entries and per-recipe notes across a
 * close and reopen. The class runs with the plain Application, so the app's own start-up code does
 * not run and each test calls init itself. Inside a test, clear followed by init stands for
 * reopening, so the assertions after it read the store as reopened. The tear-down clears the store
 * after every test.
 */
package com.pelrivo.library.cloudant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pelrivo.data.library.utils.realm.RealmInteger;
import com.pelrivo.library.data.v2.recipe.Recipe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import io.realm.RealmList;

import java.util.List;

/**
 * The recipe book and the recipe notes live in the local document store and survive reopening it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalDocumentStoreTest {

    @After
    public void tearDown() {
        // Releases the store after each test, so the next test's init starts its own instance.
        LocalDocumentStore.clear();
    }

    @Test
    public void savedRecipeIsInTheRecipeBookAfterReopening() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDocumentStore.init(context);
        Recipe recipe = new Recipe();
        recipe.setId(42);
        recipe.setTxt("Apfelkuchen");
        // A nested list of wrapped integers, read back after reopening to show that nested values
        // survive.
        RealmInteger category = new RealmInteger();
        category.setInteger(7);
        recipe.setCategories(new RealmList<>(category));
        // Saving reports success as true.
        assertTrue(LocalDocumentStore.getInstance().saveToRecipeBook(recipe));

        LocalDocumentStore.clear();
        LocalDocumentStore.init(context);

        List<Recipe> book = LocalDocumentStore.getInstance().getRecipesFromRecipeBook();
        assertEquals(1, book.size());
        // The id comes back as a number, although the lookups below use its string form "42".
        assertEquals(42, book.get(0).getId());
        assertEquals("Apfelkuchen", book.get(0).getTxt());
        assertEquals(Integer.valueOf(7), book.get(0).getCategories().get(0).getInteger());
        assertTrue(LocalDocumentStore.getInstance().isSavedToRecipeBook("42"));
    }

    @Test
    public void deletedRecipeLeavesTheRecipeBookAndCanBeSavedAgain() {
        LocalDocumentStore.init(RuntimeEnvironment.getApplication());
        Recipe recipe = new Recipe();
        recipe.setId(5);
        LocalDocumentStore store = LocalDocumentStore.getInstance();
        assertTrue(store.saveToRecipeBook(recipe));

        // Deleting an id that is in the book returns true.
        assertTrue(store.deleteFromRecipeBook("5"));

        assertFalse(store.isSavedToRecipeBook("5"));
        assertTrue(store.getRecipesFromRecipeBook().isEmpty());
        // After a delete, the same recipe can be saved again.
        assertTrue(store.saveToRecipeBook(recipe));
        assertTrue(store.isSavedToRecipeBook("5"));
    }

    @Test
    public void recipeNoteIsReplacedAndKeptAfterReopening() {
        Context context = RuntimeEnvironment.getApplication();
        LocalDocumentStore.init(context);
        LocalDocumentStore.getInstance().setRecipeNote("42", "weniger Zucker");
        // A second note for the same id replaces the first.
        LocalDocumentStore.getInstance().setRecipeNote("42", "mehr Zimt");

        LocalDocumentStore.clear();
        LocalDocumentStore.init(context);

        assertEquals("mehr Zimt", LocalDocumentStore.getInstance().getRecipeNote("42"));
        // An id without a note yields the empty string, not null.
        assertEquals("", LocalDocumentStore.getInstance().getRecipeNote("43"));
    }
}
