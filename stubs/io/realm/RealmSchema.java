// Stand-in for Realm Java's io.realm.RealmSchema: the classes of a Realm during a migration.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The stored classes by simple name; changes made here change the stored data.
 */
public class RealmSchema {

    private final Map<String, RealmStore.RawTable> tables;

    RealmSchema(Map<String, RealmStore.RawTable> tables) {
        this.tables = tables;
    }

    RealmStore.RawTable table(String className) {
        return tables.get(className);
    }

    /**
     * @param className simple class name
     * @return its schema, or null when the class is not stored
     */
    public RealmObjectSchema get(String className) {
        RealmStore.RawTable table = tables.get(className);
        return table == null ? null : new RealmObjectSchema(table);
    }

    /**
     * @param className simple name of a class not stored yet
     * @return the schema of the new, empty class
     */
    public RealmObjectSchema create(String className) {
        if (className == null || className.isEmpty()) {
            throw new IllegalArgumentException("Null or empty class names are not allowed");
        }
        if (tables.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmStore.RawTable table = new RealmStore.RawTable(className, new LinkedHashMap<String, RealmStore.FieldSpec>());
        tables.put(className, table);
        return new RealmObjectSchema(table);
    }
}
