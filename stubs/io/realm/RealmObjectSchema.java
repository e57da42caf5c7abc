// Stand-in for Realm Java's io.realm.RealmObjectSchema: one stored class during a migration.
package io.realm;

import java.util.Arrays;
import java.util.List;

/**
 * Fields of one stored class; adding, removing and transforming changes every stored row.
 */
public class RealmObjectSchema {

    private final RealmStore.RawTable table;

    RealmObjectSchema(RealmStore.RawTable table) {
        this.table = table;
    }

    /**
     * @return the simple class name
     */
    public String getClassName() {
        return table.name;
    }

    /**
     * Adds a field of a plain type; existing rows get 0/false for primitive types, null otherwise.
     *
     * @param fieldName  new field
     * @param fieldType  its Java type (int.class, Integer.class, String.class, ...)
     * @param attributes PRIMARY_KEY, REQUIRED, INDEXED
     * @return this schema
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (table.fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + table.name + "': " + fieldName);
        }
        List<FieldAttribute> list = Arrays.asList(attributes);
        RealmFieldType type;
        try {
            type = RealmStore.FieldInfo.plainType(fieldType, null);
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Realm doesn't support this field type: " + fieldName + "(" + fieldType + ")");
        }
        boolean primaryKey = list.contains(FieldAttribute.PRIMARY_KEY);
        if (primaryKey) {
            for (RealmStore.FieldSpec spec : table.fields.values()) {
                if (spec.primaryKey) {
                    throw new IllegalStateException(table.name + " already has a primary key: " + spec.name);
                }
            }
        }
        RealmStore.FieldSpec spec = new RealmStore.FieldSpec(fieldName, type,
                fieldType.isPrimitive() || list.contains(FieldAttribute.REQUIRED), primaryKey, null);
        table.fields.put(fieldName, spec);
        for (DynamicRealmObject row : table.rows) {
            row.values.put(fieldName, spec.defaultValue());
        }
        return this;
    }

    /**
     * Removes a field and its values.
     *
     * @param fieldName an existing field
     * @return this schema
     */
    public RealmObjectSchema removeField(String fieldName) {
        if (table.fields.remove(fieldName) == null) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        for (DynamicRealmObject row : table.rows) {
            row.values.remove(fieldName);
        }
        return this;
    }

    /**
     * Runs a function on every stored row of the class.
     *
     * @param function the function
     * @return this schema
     */
    public RealmObjectSchema transform(Function function) {
        for (DynamicRealmObject row : table.rows.toArray(new DynamicRealmObject[0])) {
            function.apply(row);
        }
        return this;
    }

    /**
     * Work done on each row by {@link #transform(Function)}.
     */
    public interface Function {

        /**
         * @param obj one stored row
         */
        void apply(DynamicRealmObject obj);
    }
}
