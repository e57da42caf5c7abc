// Stand-in for Cloudant Sync's com.cloudant.sync.query.FieldSort.
package com.cloudant.sync.query;

/**
 * A field of an index (ascending).
 */
public class FieldSort {

    /** The field name. */
    public final String field;

    /**
     * @param field the field name
     */
    public FieldSort(String field) {
        this.field = field;
    }
}
