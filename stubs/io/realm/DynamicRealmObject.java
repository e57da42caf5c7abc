// Stand-in for Realm Java's io.realm.DynamicRealmObject: one stored row read by field name.
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One stored object without its model class, as a migration sees it.
 */
public class DynamicRealmObject {

    final RealmStore.RawTable table;
    /** Field values: plain values, DynamicRealmObject for links, lists for list fields. */
    final Map<String, Object> values = new LinkedHashMap<>();

    DynamicRealmObject(RealmStore.RawTable table) {
        this.table = table;
    }

    private RealmStore.FieldSpec spec(String fieldName) {
        RealmStore.FieldSpec spec = table.fields.get(fieldName);
        if (spec == null) {
            throw new IllegalArgumentException("Illegal Argument: Field not found: " + fieldName + " in " + table.name);
        }
        return spec;
    }

    /**
     * @param fieldName an integer field
     * @return its value (0 for null)
     */
    public int getInt(String fieldName) {
        if (spec(fieldName).type != RealmFieldType.INTEGER) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field");
        }
        Object value = values.get(fieldName);
        return value == null ? 0 : ((Number) value).intValue();
    }

    /**
     * @param fieldName an integer field
     * @param value     its new value
     */
    public void setInt(String fieldName, int value) {
        if (spec(fieldName).type != RealmFieldType.INTEGER) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not an integer field");
        }
        values.put(fieldName, (long) value);
    }

    /**
     * @return the class name followed by the field values
     */
    @Override
    public String toString() {
        return table.name + values;
    }
}
