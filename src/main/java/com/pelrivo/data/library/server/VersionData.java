/*
 * Realm record of the data version the server reports for one type and subtype. DataLoader fills
 * instances from the server's version list and compares ver with the stored row. A stored version
 * below minApiVer makes DataLoader download from 0. DataBaseManager finds rows by typ and subtyp.
 * The public getters and setters go through the realmGet$ and realmSet$ accessors, which here read
 * and write the plain fields.
 */
package com.pelrivo.data.library.server;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_pelrivo_data_library_server_VersionDataRealmProxyInterface;

public class VersionData extends RealmObject implements com_pelrivo_data_library_server_VersionDataRealmProxyInterface {
    private String typ;

    private String subtyp;

    private long ver;

    private long minApiVer;

    @PrimaryKey
    private String primaryKey;

    /**
     * When the instance is a RealmObjectProxy, its object context is attached here. A plain new
     * VersionData skips this step.
     */
    public VersionData() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Sets the primary key to typ followed directly by subtyp; for example, news and de give
     * newsde. Managed objects are left unchanged.
     */
    public void compoundPrimaryKey() {
        if (!super.isManaged()) {
            realmSet$primaryKey(realmGet$typ() + realmGet$subtyp());
        }
    }

    /**
     * Two records are equal when typ and subtyp match. ver, minApiVer and primaryKey are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof VersionData && realmGet$typ().equals(((VersionData) obj).realmGet$typ()) &&
                realmGet$subtyp().equals(((VersionData) obj).realmGet$subtyp());
    }

    public long getMinApiVer() {
        return realmGet$minApiVer();
    }

    public String getPrimaryKey() {
        return realmGet$primaryKey();
    }

    public String getSubtyp() {
        return realmGet$subtyp();
    }

    public String getTyp() {
        return realmGet$typ();
    }

    public long getVer() {
        return realmGet$ver();
    }

    public void setMinApiVer(long minApiVer) {
        realmSet$minApiVer(minApiVer);
    }

    public void setPrimaryKey(String primaryKey) {
        realmSet$primaryKey(primaryKey);
    }

    public void setSubtyp(String subtyp) {
        realmSet$subtyp(subtyp);
    }

    public void setTyp(String typ) {
        realmSet$typ(typ);
    }

    public void setVer(long ver) {
        realmSet$ver(ver);
    }

    public long realmGet$minApiVer() {
        return minApiVer;
    }

    public String realmGet$primaryKey() {
        return primaryKey;
    }

    public String realmGet$subtyp() {
        return subtyp;
    }

    public String realmGet$typ() {
        return typ;
    }

    public long realmGet$ver() {
        return ver;
    }

    public void realmSet$minApiVer(long minApiVer) {
        this.minApiVer = minApiVer;
    }

    public void realmSet$primaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    public void realmSet$subtyp(String subtyp) {
        this.subtyp = subtyp;
    }

    public void realmSet$typ(String typ) {
        this.typ = typ;
    }

    public void realmSet$ver(long ver) {
        this.ver = ver;
    }
}
