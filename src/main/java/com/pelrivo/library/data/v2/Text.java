package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Server-synced text block (data key "texts") found by its type, e.g. "imprint",
 * "upload-disclaimer", "profile-creation-note". Payload: {"type", "t": title, "s": HTML body}.
 */
public class Text extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private String type;
    private String t;
    private String s;

    public Text() {
    }

    public long getId() {
        return id;
    }

    public long getVer() {
        return ver;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the title
     */
    public String getT() {
        return t;
    }

    /**
     * @return the body, HTML
     */
    public String getS() {
        return s;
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
