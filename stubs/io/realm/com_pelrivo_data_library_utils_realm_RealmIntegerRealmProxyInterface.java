// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_data_library_utils_realm_RealmIntegerRealmProxyInterface
// (the interface RealmInteger implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of RealmInteger.
 */
public interface com_pelrivo_data_library_utils_realm_RealmIntegerRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    Integer realmGet$integer();

    /**
     * Accessor of the stored field.
     */
    void realmSet$integer(Integer integer);
}
