/*
 * Realm-stored flag record with a long primary key, filled from a server record through
 * setCommonData and carrying a local selected switch. setCommonData copies the server id, version
 * and first two keys into id, ver, name and type, and leaves selected as it was, so a selection
 * made on the device survives a refresh of the same flag.
 */
package com.pelrivo.library.data.v2.location;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings("JavaDoc")
public class Flag extends RealmObject implements KonsoleInternalData {
    // region realm fields ============================================================================
    @PrimaryKey
    private long id;
    private long ver;
    private String name;
    private String type;
    /**
     * Only changed through setSelected; the server mapping in setCommonData never writes it.
     */
    private boolean selected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setCommonData(KonsoleServerData serverData) {
        this.setId(serverData.getID());
        this.setVer(serverData.getVersion());
        this.setName(serverData.getKey1());
        this.setType(serverData.getKey2());
    }
}
