// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_data_library_utils_realm_RealmStringRealmProxyInterface
// (the interface RealmString implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of RealmString.
 */
public interface com_pelrivo_data_library_utils_realm_RealmStringRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    String realmGet$string();

    /**
     * Accessor of the stored field.
     */
    void realmSet$string(String string);
}
