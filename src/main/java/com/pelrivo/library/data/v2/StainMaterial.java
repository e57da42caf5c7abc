package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Server-synced stained material (data key "stainMaterial"), e.g. "Baumwolle". Several materials
 * may share one group; the stain aid refers to the group. Payload: {"name", "groupID"}.
 */
public class StainMaterial extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private String name;
    private long groupID;

    public StainMaterial() {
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

    public long getGroupID() {
        return groupID;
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
