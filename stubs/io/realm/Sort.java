// Stand-in for Realm Java's io.realm.Sort (sort order of query results).
package io.realm;

/**
 * Sort order of query results.
 */
public enum Sort {
    ASCENDING(true),
    DESCENDING(false);

    private final boolean value;

    Sort(boolean value) {
        this.value = value;
    }

    /**
     * @return true for ascending order
     */
    public boolean getValue() {
        return value;
    }
}
