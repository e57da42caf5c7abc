/*
 * Wraps one nullable Integer as a Realm object so that integer lists can be persisted. Both public
 * accessors go through realmGet$ and realmSet$, which lets a generated proxy subclass redirect
 * them to the database. An unmanaged instance simply reads and writes the field.
 */
package com.pelrivo.data.library.utils.realm;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_pelrivo_data_library_utils_realm_RealmIntegerRealmProxyInterface;

public class RealmInteger extends RealmObject implements com_pelrivo_data_library_utils_realm_RealmIntegerRealmProxyInterface {

    private Integer integer;

    public RealmInteger() {
        // let a generated proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Reads through realmGet$ instead of the field so that a managed proxy returns the stored
     * value.
     */
    public Integer getInteger() {
        return realmGet$integer();
    }

    public void setInteger(Integer integer) {
        realmSet$integer(integer);
    }

    @Override
    public Integer realmGet$integer() {
        return integer;
    }

    @Override
    public void realmSet$integer(Integer integer) {
        this.integer = integer;
    }
}
