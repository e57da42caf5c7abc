// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentBody.
package com.cloudant.sync.documentstore;

import java.util.Map;

/**
 * The JSON body of a document revision.
 */
public interface DocumentBody {

    /**
     * @return a copy of the body as a map (JSON numbers as Double)
     */
    Map<String, Object> asMap();
}
