/*
 * Identifies a data entry by a type and subtype pair. The mandatory flag plays no part in equality
 * or hashing, so two keys that differ only in that flag are treated as the same key in hash-based
 * collections.
 */
package com.pelrivo.data.library.utils;

import org.apache.commons.lang3.StringUtils;

public class DataKey {

    private String type;
    private String subType;
    public boolean isMandatory;

    public DataKey(String type, String subType) {
        this.type = type;
        this.subType = subType;
        this.isMandatory = false;
    }

    public DataKey(String type, String subType, boolean isMandatory) {
        this.type = type;
        this.subType = subType;
        this.isMandatory = isMandatory;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DataKey) {
            DataKey object = (DataKey) obj;
            // StringUtils.equals treats two nulls as equal, so a null part matches only another
            // null.
            return StringUtils.equals(type, object.type) && StringUtils.equals(subType, object.subType);
        }

        return super.equals(obj);
    }

    public String getSubType() {
        return subType;
    }

    public String getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Both parts must be non-null here. Summing the two hashes gives "a":"b" and "b":"a" the
        // same hash, which is allowed because equals still tells them apart.
        return type.hashCode() + subType.hashCode();
    }

    @Override
    public String toString() {
        return type + ":" + subType;
    }
}
