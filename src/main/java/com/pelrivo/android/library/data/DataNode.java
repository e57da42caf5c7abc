/*
 * Models a named tree node holding a parent link, a list of child nodes and a map of string
 * values, which subclasses read by key through getValue. The collections passed to the
 * four-argument constructor are kept as given, not copied. Passing a parent does not add this node
 * to that parent's children.
 */
package com.pelrivo.android.library.data;

import com.pelrivo.android.library.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataNode
        implements Comparable<DataNode>, Serializable {
    private static final String TAG = DataNode.class.getSimpleName();
    private String name = null;
    private DataNode parent = null;
    private List<DataNode> children = null;
    private Map<String, String> values = null;

    public DataNode() {
        this(null, null, new ArrayList(), new HashMap());
    }

    public DataNode(String name) {
        this(name, null, new ArrayList(), new HashMap());
    }

    public DataNode(String name, DataNode parent) {
        this(name, parent, new ArrayList(), new HashMap());
    }

    public DataNode(String name, DataNode parent, List<DataNode> children, Map<String, String> values) {
        this.name = name;
        this.parent = parent;
        this.children = children;
        this.values = values;
    }

    public DataNode(String name, Map<String, String> values) {
        this(name, null, new ArrayList(), values);
    }

    public int compareTo(DataNode paramDataNode) {
        // Orders by name with null names last: a null name against "a" returns 1, "a" against a
        // null name returns -1, and two null names are equal.
        if ((paramDataNode.getName() == null) && (getName() == null)) {
            return 0;
        }
        if (getName() == null) {
            return 1;
        }
        if (paramDataNode.getName() == null) {
            return 0 - 1;
        }
        return getName().compareTo(paramDataNode.getName());
    }

    public List<DataNode> getChildren() {
        return this.children;
    }

    public String getName() {
        return this.name;
    }

    public DataNode getParent() {
        return this.parent;
    }

    public String getValue(String key) {
        // A key that is absent and a key mapped to null both log and return null.
        String value = this.values.get(key);
        if (value == null) {
            Logger.log(TAG, "no value for key: " + key);
        }
        return value;
    }

    public Map<String, String> getValues() {
        return this.values;
    }

    public String toString() {
        return "[" + getName() + "|" + getChildren().size() + "] Values: " + this.values;
    }
}
