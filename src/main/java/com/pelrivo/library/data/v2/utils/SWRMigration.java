/*
 * Upgrades a stored Realm database schema step by step to version 6, the value of currentVersion.
 * migrate walks a local counter upward from oldVersion. Each if-block handles exactly one version,
 * changes the schema through the DynamicRealm's RealmSchema, and increments the counter so the
 * next block matches in the same call. A database at version 3, for example, runs the blocks for
 * 3, 4 and 5 in that order, while one at version 0 runs all six.
 */
package com.pelrivo.library.data.v2.utils;

import android.util.Log;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.data.v2.recipe.Recipe;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class SWRMigration implements RealmMigration
{
    public static final String TAG = "SWRMigration";

    public static final long currentVersion = 6L;

    @Override
    public void migrate(final DynamicRealm realm, final long oldVersion, final long newVersion)
    {
        Log.v(TAG, "migrate - oldVersion: " + oldVersion + " newVersion: " + newVersion);

        RealmSchema schema = realm.getSchema();
        // The blocks are sequential ifs rather than else-ifs, so one call can apply several steps;
        // newVersion is only logged.
        long tempVersion = oldVersion;

        if(tempVersion == 0L)
        {
            // A boxed Integer field is nullable in Realm, so existing Ingredient rows get null for
            // idGrp.
            schema.get("Ingredient")
                    .addField("idGrp", Integer.class);

            // "sort" is re-created as a primitive int, its values kept via a temporary field
            schema.get("HomeObject")
                    .addField("sort_temp", int.class)
                    .transform(new RealmObjectSchema.Function()
                    {
                        @Override
                        public void apply(DynamicRealmObject obj)
                        {
                            // This runs for every HomeObject row before removeField drops the old
                            // sort column and its values; the second transform copies each value
                            // back once the new int column exists.
                            obj.setInt("sort_temp", obj.getInt("sort"));
                        }
                    })
                    .removeField("sort")
                    .addField("sort", int.class)
                    .transform(new RealmObjectSchema.Function()
                    {
                        @Override
                        public void apply(DynamicRealmObject obj)
                        {
                            obj.setInt("sort", obj.getInt("sort_temp"));
                        }
                    })
                    .removeField("sort_temp");

            // Runs inside this migration on the same open DynamicRealm, after the schema changes
            // of step 0.
            KonsoleDataManager.getInstance().cleanUpDataForMigration(realm, Recipe.class);

            ++tempVersion;
        }

        if(tempVersion == 1L)
        {
            // recipeId is a primitive int here, so it is required, while PopularRecipe below
            // declares it as a nullable Integer.
            schema.create("RecipeSuggestion")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("ver", long.class)
                    .addField("categories", String.class)
                    .addField("difficulty", Integer.class)
                    .addField("recipeId", int.class);

            ++tempVersion;
        }

        if(tempVersion == 2L)
        {
            schema.get("HomeObject")
                    .addField("upload_title", String.class);

            ++tempVersion;
        }

        if(tempVersion == 3L)
        {
            schema.get("HomeObject")
                    .addField("gallery", String.class);

            ++tempVersion;
        }

        if(tempVersion == 4L)
        {
            schema.create("PopularRecipe")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("ver", long.class)
                    .addField("name", String.class)
                    .addField("recipeId", Integer.class);

            ++tempVersion;
        }

        // This is the last step, so unlike the others it does not increment the counter; no later
        // block follows.
        if(tempVersion == 5L)
        {
            schema.create("UserStoreSync")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("timestamp", long.class)
                    .addField("typ", String.class)
                    .addField("did", String.class)
                    .addField("action", String.class)
                    .addField("data", String.class);
        }
    }
}
