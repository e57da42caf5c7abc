// Stand-in for Cloudant Sync's com.cloudant.sync.query.Query: JSON indexes are recorded and
// selectors are matched against the documents' bodies.
package com.cloudant.sync.query;

import com.cloudant.sync.documentstore.Database;
import com.cloudant.sync.documentstore.DocumentRevision;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Indexes and finds documents of one store by a Cloudant Query selector. Supported selector parts:
 * {"field": value}, {"field": {"$eq": value}}, {"$and": [...]}, {"$or": [...]}; numbers compare by
 * value.
 */
public class Query {

    private final Database database;
    private final Map<String, List<String>> indexes = new LinkedHashMap<>();

    /**
     * @param database the documents to query
     */
    public Query(Database database) {
        this.database = database;
    }

    /**
     * Records a JSON index; creating the same index again is allowed.
     *
     * @param fields    indexed fields
     * @param indexName its name
     * @return the index name
     * @throws QueryException when no field is given
     */
    public String createJsonIndex(List<FieldSort> fields, String indexName) throws QueryException {
        if (fields == null || fields.isEmpty()) {
            throw new QueryException("An index needs at least one field");
        }
        List<String> names = new ArrayList<>();
        for (FieldSort field : fields) {
            names.add(field.field);
        }
        indexes.put(indexName, names);
        return indexName;
    }

    /**
     * @param selector the selector
     * @return the matching documents that are not deleted
     * @throws QueryException when the selector is empty or uses an unknown operator
     */
    public QueryResult find(Map<String, Object> selector) throws QueryException {
        if (selector == null || selector.isEmpty()) {
            throw new QueryException("Empty selector");
        }
        List<DocumentRevision> found = new ArrayList<>();
        for (DocumentRevision revision : all()) {
            if (!revision.isDeleted() && matches(revision.getBody().asMap(), selector)) {
                found.add(revision);
            }
        }
        return new QueryResult(found);
    }

    private List<DocumentRevision> all() throws QueryException {
        try {
            return database.read(database.getIds());
        } catch (com.cloudant.sync.documentstore.DocumentStoreException e) {
            throw new QueryException("Cannot read documents: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean matches(Map<String, Object> body, Map<String, Object> selector) throws QueryException {
        for (Map.Entry<String, Object> entry : selector.entrySet()) {
            String key = entry.getKey();
            if (key.equals("$and") || key.equals("$or")) {
                boolean any = false;
                boolean all = true;
                for (Object part : (List<Object>) entry.getValue()) {
                    boolean ok = matches(body, (Map<String, Object>) part);
                    any |= ok;
                    all &= ok;
                }
                if (key.equals("$and") ? !all : !any) {
                    return false;
                }
            } else if (key.startsWith("$")) {
                throw new QueryException("Unsupported operator " + key);
            } else {
                Object wanted = entry.getValue();
                if (wanted instanceof Map) {
                    Map<String, Object> operator = (Map<String, Object>) wanted;
                    if (operator.size() != 1 || !operator.containsKey("$eq")) {
                        throw new QueryException("Unsupported condition on " + key + ": " + operator);
                    }
                    wanted = operator.get("$eq");
                }
                if (!same(body.get(key), wanted)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean same(Object stored, Object wanted) {
        if (stored instanceof Number && wanted instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) wanted).doubleValue();
        }
        return stored == null ? wanted == null : stored.equals(wanted);
    }
}
