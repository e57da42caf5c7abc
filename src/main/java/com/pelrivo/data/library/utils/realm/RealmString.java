/*
 * Wraps one nullable String as a Realm object so that string lists can be persisted. The getter
 * and setter delegate to realmGet$ and realmSet$, which a generated proxy can override to reach
 * the database. An unmanaged instance uses the plain field.
 */
package com.pelrivo.data.library.utils.realm;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_pelrivo_data_library_utils_realm_RealmStringRealmProxyInterface;

public class RealmString extends RealmObject implements com_pelrivo_data_library_utils_realm_RealmStringRealmProxyInterface {

    private String string;

    public RealmString() {
        // let a generated proxy set up its object context
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getString() {
        return realmGet$string();
    }

    /**
     * Writing through realmSet$ lets a managed proxy persist the value instead of only setting the
     * field.
     */
    public void setString(String string) {
        realmSet$string(string);
    }

    @Override
    public String realmGet$string() {
        return string;
    }

    @Override
    public void realmSet$string(String string) {
        this.string = string;
    }
}
