package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Server-synced ingredient group (data key "ingredientgrps"): the recipe search filters recipes
 * whose ingredients carry its id as idGrp. Payload: {"name", "usableAsFilter"}.
 */
public class IngredientGroup extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private String name;
    private boolean usableAsFilter;

    public IngredientGroup() {
    }

    public long getId() {
        return id;
    }

    public long getVer() {
        return ver;
    }

    public String getName() {
        return name;
    }

    /**
     * @return true when the group is offered as a search filter
     */
    public boolean isUsableAsFilter() {
        return usableAsFilter;
    }

    /**
     * Takes id and version from the server item; the rest comes from its payload.
     */
    @Override
    public void setCommonData(KonsoleServerData data) {
        id = data.getID();
        ver = data.getVersion();
    }
}
