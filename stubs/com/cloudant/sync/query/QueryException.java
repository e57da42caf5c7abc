// Stand-in for Cloudant Sync's com.cloudant.sync.query.QueryException.
package com.cloudant.sync.query;

/**
 * Error of an index or a query of the document store stand-in.
 */
public class QueryException extends Exception {

    /**
     * @param message what went wrong
     */
    public QueryException(String message) {
        super(message);
    }
}
