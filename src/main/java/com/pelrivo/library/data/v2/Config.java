/*
 * A Realm-stored configuration entry keyed by id, filled by setCommonData from a server record.
 * The record's ID and version go into id and ver, its first key becomes name, and its second key
 * becomes url. Unlike its sibling records, getName returns the name untrimmed and may return null,
 * and toString gives the same raw value.
 */
package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Config extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private String name;
    private String url;

    public Config() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getVer() {return ver;}

    @Override
    public void setCommonData(KonsoleServerData data) {
        id = data.getID();
        ver = data.getVersion();

        name = data.getKey1();
        url = data.getKey2();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String strStringData1) {
        name = strStringData1;
    }

    public void setUrl(String strStringData2) {
        url = strStringData2;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    @Override
    public String toString() {
        return name;
    }
}
