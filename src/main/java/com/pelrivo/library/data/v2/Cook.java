/*
 * A Realm-stored cook record keyed by id. setCommonData fills id, ver and name from the server
 * record's ID, version and first key. getName trims and turns null into "", and since toString is
 * not overridden, the name never shows in string form.
 */
package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.apache.commons.lang3.StringUtils;

public class Cook extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private String name;

    public Cook() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return StringUtils.trimToEmpty(name);
    }

    public long getVer() {return ver;}

    @Override
    public void setCommonData(KonsoleServerData data) {
        id = data.getID();
        ver = data.getVersion();

        name = data.getKey1();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String strStringData1) {
        name = strStringData1;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }
}
