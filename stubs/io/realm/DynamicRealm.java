// Stand-in for Realm Java's io.realm.DynamicRealm: the untyped view of a stored Realm that a
// RealmMigration works on (see RealmStore).
package io.realm;

import java.util.Map;

/**
 * Stored data by class name and field name, with its schema. The stand-in hands one to the
 * configured RealmMigration while it opens a file of an older schema version.
 */
public class DynamicRealm {

    private static final String TAG = "DynamicRealm";

    private final RealmStore store;
    private final RealmSchema schema;

    DynamicRealm(RealmStore store, Map<String, RealmStore.RawTable> tables) {
        this.store = store;
        this.schema = new RealmSchema(tables);
    }

    /**
     * @return the schema, changeable during a migration
     */
    public RealmSchema getSchema() {
        return schema;
    }

    /**
     * @param className simple name of a stored class
     * @return a query over its rows
     */
    public RealmQuery<DynamicRealmObject> where(String className) {
        RealmStore.RawTable table = schema.table(className);
        if (table == null) {
            throw new IllegalArgumentException("Class does not exist in the Realm and cannot be queried: " + className);
        }
        return RealmQuery.createDynamicQuery(table);
    }

    /**
     * @return the path of the Realm file
     */
    public String getPath() {
        return store.getPath();
    }
}
