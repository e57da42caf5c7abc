/*
 * Wraps a DataNode as a configuration entry read from its values map. Equality and hashing use
 * only keys k1 and k2, so entries that differ just in version or type compare equal.
 */
package com.pelrivo.android.library.data;

public class ConfigDataObject
        extends DataNode {
    public ConfigDataObject(DataNode dataNode) {
        // Shares the source node's children list and values map rather than copying them.
        super(dataNode.getName(), dataNode.getParent(), dataNode.getChildren(), dataNode.getValues());
    }

    public boolean equals(Object obj) {
        boolean bool = true;
        if (obj == this) {
            return true;
        }
        while (!(obj instanceof ConfigDataObject)) {
            return false;
        }
        ConfigDataObject cfg = (ConfigDataObject) obj;
        return (getKey1().equals(cfg.getKey1())) && (getKey2().equals(cfg.getKey2())) ? bool : false;
    }

    public int hashCode() {
        // A missing k1 or k2 makes this throw NullPointerException.
        return (527 + getKey1().hashCode()) * 31 + getKey2().hashCode();
    }

    public String getKey1() {
        return getValue("k1");
    }

    public String getKey2() {
        return getValue("k2");
    }

    public String getSubtype() {
        return getValue("subtyp");
    }

    public String getType() {
        return getValue("typ");
    }

    public String getVersion() {
        return getValue("ver");
    }

    public String toString() {
        return getType() + " [" + getSubtype() + "]: " + getVersion() + ", " + getKey1() + ", " + getKey2();
    }
}
