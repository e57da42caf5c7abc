// Stand-in for Realm Java's io.realm.FieldAttribute (attributes given to RealmObjectSchema.addField).
package io.realm;

/**
 * Extra attributes of a field added during a migration.
 */
public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
