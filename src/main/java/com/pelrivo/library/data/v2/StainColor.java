package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Server-synced colour of a stained material (data key "stainColors"). The stain aid refers to
 * its colorID. Payload: {"name", "colorID"}.
 */
public class StainColor extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private String name;
    private long colorID;

    public StainColor() {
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

    public long getColorID() {
        return colorID;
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
