// Stand-in for Realm Java's io.realm.RealmMigration.
package io.realm;

/**
 * Brings a stored Realm from an older schema version up to the configured one.
 */
public interface RealmMigration {

    /**
     * @param realm      the stored data, untyped, with its schema
     * @param oldVersion schema version of the stored data
     * @param newVersion schema version of the configuration
     */
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
