/*
 * Read-only Realm record for a popular-recipe entry whose fields are set only by setCommonData
 * from a server record: id, version, first key as name and first integer as recipeId. No setters
 * exist, so any change to a stored entry has to come through that mapping.
 */
package com.pelrivo.library.data.v2.recipe;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings("JavaDoc")
public class PopularRecipe extends RealmObject implements KonsoleInternalData {
    // region realm fields ============================================================================
    @PrimaryKey
    private long id;
    private long ver;
    private String name;
    private Integer recipeId;

    public long getId() {
        return id;
    }

    public long getVersion() {
        return ver;
    }

    public String getName() {
        return name;
    }

    public Integer getRecipeId() {
        return recipeId;
    }

    @Override
    public void setCommonData(KonsoleServerData serverData) {
        this.id = serverData.getID();
        this.ver = serverData.getVersion();
        this.name = serverData.getKey1();
        this.recipeId = serverData.getInt1();
    }
}
