// Stand-in for Cloudant Sync's com.cloudant.sync.query.QueryResult.
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.DocumentRevision;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The documents a query found.
 */
public class QueryResult implements Iterable<DocumentRevision> {

    private final List<DocumentRevision> revisions;

    QueryResult(List<DocumentRevision> revisions) {
        this.revisions = new ArrayList<>(revisions);
    }

    /**
     * @return the number of documents found
     */
    public int size() {
        return revisions.size();
    }

    @Override
    public Iterator<DocumentRevision> iterator() {
        return revisions.iterator();
    }
}
