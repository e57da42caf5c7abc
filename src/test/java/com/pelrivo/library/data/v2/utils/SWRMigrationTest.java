/*
 * Builds a store that is older than the model. It writes a Realm at schema version 3 with
 * Version3Module, then edits the stored file so the HomeObject table loses its gallery field. It
 * then reopens the file with openAtVersion6, which attaches SWRMigration. The assertions check
 * three things: the seeded HomeObject keeps its title, gallery comes back null, and the
 * PopularRecipe and UserStoreSync tables exist but are empty. The seeded instance must be closed
 * before openAtVersion6, because the same file name is then opened with another configuration.
 */
package com.pelrivo.library.data.v2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.pelrivo.data.library.utils.realm.LibraryModule;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.CookBook;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.data.v2.Duration;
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
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.EventParticipant;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.annotations.RealmModule;

/**
 * The app's Realm written at schema version 3 is reopened by the app's configuration (version 6,
 * SWRMigration): each step up to 6 runs (version 5 to 6 through the app's start: AppSchemaMigrationTest).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SWRMigrationTest {

    /** The app's model classes at schema version 3: PopularRecipe came with 5, UserStoreSync with 6. */
    @RealmModule(classes = {CookingEvent.class, EventParticipant.class, CookBook.class, HomeObject.class,
            RecipeSuggestion.class, RecipeLite.class, ShoppingList.class, StainAid.class, Text.class, Duration.class,
            StainSource.class, Flag.class, Ingredient.class, Ingredients.class, Recipe.class, Step.class,
            StainColor.class, Category.class, Difficulty.class, Video.class, Gallery.class,
            Images.class, Cook.class, AppUserType.class, com.pelrivo.library.data.v2.Config.class,
            StainMaterial.class, IngredientGroup.class})
    static class Version3Module {
    }

    /**
     * Opens "app.realm" with the default module, SWRModule and LibraryModule at
     * SWRMigration.currentVersion. The file's stored version is lower, so Realm hands it to
     * SWRMigration with the old and new versions before returning the instance.
     */
    private static Realm openAtVersion6() {
        return Realm.getInstance(new RealmConfiguration.Builder().name("app.realm")
                .modules(Realm.getDefaultModule(), new SWRModule(), new LibraryModule())
                .schemaVersion(SWRMigration.currentVersion).migration(new SWRMigration()).build());
    }

    @Test
    public void storeOfVersion3GetsTheHomeGalleryAndTheNewTables() throws Exception {
        // Robolectric's application supplies the context. Realm.init has to come before any
        // configuration is built.
        Realm.init(RuntimeEnvironment.getApplication());
        // Version3Module has neither PopularRecipe nor UserStoreSync, so the written file has
        // neither table.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().name("app.realm").schemaVersion(3)
                .modules(new Version3Module(), new LibraryModule()).build());
        // The path is taken while the instance is still open, for the file edit below.
        String path = old.getPath();
        // A single HomeObject with id 4 and a title is the row whose survival is checked after the
        // migration.
        old.beginTransaction();
        HomeObject home = new HomeObject();
        home.setId(4);
        home.setTitle("Herbstmarkt");
        old.copyToRealm(home);
        old.commitTransaction();
        // Closed before the file is edited and reopened, so no instance still holds the version-3
        // configuration.
        old.close();
        // HomeObject.gallery came with version 4: take it out of the stored table.
        File file = new File(path);
        // Reads the whole file as UTF-8 and parses it as a JSON object. The loop below relies on a
        // "tables" array whose entries have "name", "fields" and "rows".
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement table : root.getAsJsonArray("tables")) {
            if (table.getAsJsonObject().get("name").getAsString().equals("HomeObject")) {
                JsonArray fields = table.getAsJsonObject().getAsJsonArray("fields");
                // The field index i is also the column index inside each row array, so both
                // removals use the same i and rows stay aligned with fields. For example, if
                // gallery is field 2, element 2 goes from fields and from every row.
                for (int i = 0; i < fields.size(); i++) {
                    if (fields.get(i).getAsJsonObject().get("name").getAsString().equals("gallery")) {
                        fields.remove(i);
                        for (JsonElement row : table.getAsJsonObject().getAsJsonArray("rows")) {
                            row.getAsJsonArray().remove(i);
                        }
                        // Stops after the first match, because the removal has shifted every later
                        // field down one place.
                        break;
                    }
                }
            }
        }
        // Writes the edited JSON back over the same file, so the store now looks as if it was
        // written before HomeObject had a gallery.
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));

        Realm realm = openAtVersion6();

        // The id was set as 4 above; the query matches it as a long.
        HomeObject migrated = realm.where(HomeObject.class).equalTo("id", 4L).findFirst();
        assertEquals("Herbstmarkt", migrated.getTitle());
        // A null gallery shows the field was added by the migration and left unfilled for existing
        // rows.
        assertNull(migrated.getGallery());
        // Zero counts on both classes show the migration created their tables and put no rows in
        // them.
        assertEquals(0, realm.where(PopularRecipe.class).count());
        assertEquals(0, realm.where(UserStoreSync.class).count());
        // Closes the migrated instance so the file is not left open.
        realm.close();
    }
}
