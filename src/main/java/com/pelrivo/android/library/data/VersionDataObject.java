/*
 * Wraps a DataNode as a version entry, reading type, subtype and version from its values map by
 * the keys typ, subtyp and ver.
 */
package com.pelrivo.android.library.data;

public class VersionDataObject
        extends DataNode {
    public VersionDataObject(DataNode dataNode) {
        // Shares the source node's collections rather than copying them.
        super(dataNode.getName(), dataNode.getParent(), dataNode.getChildren(), dataNode.getValues());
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
        return getType() + " [" + getSubtype() + "]: " + getVersion();
    }
}
