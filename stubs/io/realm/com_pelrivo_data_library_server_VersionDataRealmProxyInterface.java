// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_data_library_server_VersionDataRealmProxyInterface
// (the interface VersionData implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of VersionData.
 */
public interface com_pelrivo_data_library_server_VersionDataRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    long realmGet$minApiVer();

    /**
     * Accessor of the stored field.
     */
    String realmGet$primaryKey();

    /**
     * Accessor of the stored field.
     */
    String realmGet$subtyp();

    /**
     * Accessor of the stored field.
     */
    String realmGet$typ();

    /**
     * Accessor of the stored field.
     */
    long realmGet$ver();

    /**
     * Accessor of the stored field.
     */
    void realmSet$minApiVer(long minApiVer);

    /**
     * Accessor of the stored field.
     */
    void realmSet$primaryKey(String primaryKey);

    /**
     * Accessor of the stored field.
     */
    void realmSet$subtyp(String subtyp);

    /**
     * Accessor of the stored field.
     */
    void realmSet$typ(String typ);

    /**
     * Accessor of the stored field.
     */
    void realmSet$ver(long ver);
}
