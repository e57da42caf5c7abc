// Stand-in for Realm Java's io.realm.RealmQuery: conditions are kept as predicates and evaluated
// over the stored objects (see RealmStore) when findAll/findFirst/count run.
package io.realm;

import java.text.Collator;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;

/**
 * Conditions on the objects of one class. Conditions are joined with AND; {@link #or()} starts an
 * alternative (AND binds tighter); {@link #beginGroup()}/{@link #endGroup()} bracket conditions.
 * A field name may be a dotted path through links and lists ("ingredients.items.idGrp"): a
 * condition on it holds when it holds for any of the values reached.
 *
 * @param <E> the queried class
 */
public class RealmQuery<E> {

    private final Source<E> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private String[] sortFields = new String[0];
    private Sort[] sortOrders = new Sort[0];

    private RealmQuery(Source<E> source) {
        this.source = source;
        groups.push(new Group());
    }

    static <E> RealmQuery<E> createQuery(final RealmStore store, final Class<E> clazz) {
        store.rows(clazz);
        return new RealmQuery<>(new Source<E>() {
            @Override
            public List<E> rows() {
                return store.rows(clazz);
            }

            @Override
            public void delete(List<E> objects) {
                List<RealmObject> list = new ArrayList<>();
                for (E object : objects) {
                    list.add((RealmObject) object);
                }
                store.delete(list);
            }

            @Override
            public Class<?> elementClass() {
                return clazz;
            }

            @Override
            public RealmStore store() {
                return store;
            }
        });
    }

    static RealmQuery<DynamicRealmObject> createDynamicQuery(final RealmStore.RawTable table) {
        return new RealmQuery<>(new Source<DynamicRealmObject>() {
            @Override
            public List<DynamicRealmObject> rows() {
                return new ArrayList<>(table.rows);
            }

            @Override
            public void delete(List<DynamicRealmObject> objects) {
                table.rows.removeAll(objects);
            }

            @Override
            public Class<?> elementClass() {
                return DynamicRealmObject.class;
            }

            @Override
            public RealmStore store() {
                return null;
            }
        });
    }

    /** Where the queried objects come from. */
    interface Source<E> {
        List<E> rows();

        void delete(List<E> objects);

        Class<?> elementClass();

        RealmStore store();
    }

    /** One condition on an object. */
    private interface Predicate {
        boolean test(Object object);
    }

    /** Alternatives of AND-joined conditions. */
    private static final class Group implements Predicate {
        final List<List<Predicate>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<Predicate>());
        }

        void add(Predicate predicate) {
            alternatives.get(alternatives.size() - 1).add(predicate);
        }

        @Override
        public boolean test(Object object) {
            for (List<Predicate> all : alternatives) {
                boolean ok = true;
                for (Predicate predicate : all) {
                    if (!predicate.test(object)) {
                        ok = false;
                        break;
                    }
                }
                if (ok) {
                    return true;
                }
            }
            return false;
        }
    }

    /** A test of the values at a field path. */
    private interface ValueTest {
        boolean test(Object value);
    }

    private RealmQuery<E> addCondition(String fieldName, final ValueTest test) {
        final String[] path = fieldName.split("\\.");
        groups.peek().add(new Predicate() {
            @Override
            public boolean test(Object object) {
                List<Object> values = new ArrayList<>();
                RealmStore.collect(object, path, 0, values);
                for (Object value : values) {
                    if (test.test(value)) {
                        return true;
                    }
                }
                return false;
            }
        });
        return this;
    }

    static boolean same(Object stored, Object wanted) {
        if (stored == null || wanted == null) {
            return stored == wanted;
        }
        if (stored instanceof Number && wanted instanceof Number) {
            return compare(stored, wanted) == 0;
        }
        return stored.equals(wanted);
    }

    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof String && b instanceof String) {
            return COLLATOR.compare(a, b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    private static final Collator COLLATOR = Collator.getInstance(Locale.GERMAN);

    private RealmQuery<E> equal(String fieldName, final Object value) {
        return addCondition(fieldName, new ValueTest() {
            @Override
            public boolean test(Object stored) {
                return same(stored, value);
            }
        });
    }

    private RealmQuery<E> anyOf(String fieldName, final Object[] values) {
        if (values == null || values.length == 0) {
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        }
        return addCondition(fieldName, new ValueTest() {
            @Override
            public boolean test(Object stored) {
                for (Object value : values) {
                    if (same(stored, value)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Comparison with a bound: sign -1 less, 1 greater; orEqual includes the bound. */
    private RealmQuery<E> compareTo(String fieldName, final Object bound, final int sign, final boolean orEqual) {
        return addCondition(fieldName, new ValueTest() {
            @Override
            public boolean test(Object stored) {
                if (stored == null) {
                    return false;
                }
                int c = compare(stored, bound);
                return c == 0 ? orEqual : Integer.signum(c) == sign;
            }
        });
    }

    /**
     * @param fieldName field or path
     * @param value     wanted value (null matches null)
     * @return this query
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    /**
     * @param fieldName field or path
     * @param value     wanted value (null matches null)
     * @return this query
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    /**
     * @param fieldName field or path
     * @param value     wanted value (null matches null)
     * @return this query
     */
    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    /**
     * @param fieldName field or path
     * @param value     wanted value (null matches null)
     * @return this query
     */
    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    /**
     * @param fieldName field or path
     * @param values    accepted values
     * @return this query
     */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return anyOf(fieldName, values);
    }

    /**
     * @param fieldName field or path
     * @param values    accepted values
     * @return this query
     */
    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return anyOf(fieldName, values);
    }

    /**
     * @param fieldName field or path
     * @param values    accepted values
     * @return this query
     */
    public RealmQuery<E> in(String fieldName, Long[] values) {
        return anyOf(fieldName, values);
    }

    /**
     * @param fieldName field or path
     * @return this query
     */
    public RealmQuery<E> isNull(String fieldName) {
        return equal(fieldName, null);
    }

    /**
     * @param fieldName field or path
     * @return this query
     */
    public RealmQuery<E> isNotNull(String fieldName) {
        return addCondition(fieldName, new ValueTest() {
            @Override
            public boolean test(Object stored) {
                return stored != null;
            }
        });
    }

    /**
     * True for a null or empty list, string or binary field.
     *
     * @param fieldName field or path
     * @return this query
     */
    public RealmQuery<E> isEmpty(String fieldName) {
        return addCondition(fieldName, new ValueTest() {
            @Override
            public boolean test(Object stored) {
                return stored == null || (stored instanceof java.util.Collection && ((java.util.Collection<?>) stored).isEmpty())
                        || (stored instanceof String && ((String) stored).isEmpty())
                        || (stored instanceof byte[] && ((byte[]) stored).length == 0);
            }
        });
    }

    /**
     * @param fieldName field or path
     * @param value     exclusive upper bound
     * @return this query
     */
    public RealmQuery<E> lessThan(String fieldName, long value) {
        return compareTo(fieldName, value, -1, false);
    }

    /**
     * @param fieldName field or path
     * @param value     exclusive upper bound
     * @return this query
     */
    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compareTo(fieldName, value, -1, false);
    }

    /**
     * @param fieldName field or path
     * @param value     inclusive upper bound
     * @return this query
     */
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return compareTo(fieldName, value, -1, true);
    }

    /**
     * @param fieldName field or path
     * @param value     inclusive upper bound
     * @return this query
     */
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, int value) {
        return compareTo(fieldName, value, -1, true);
    }

    /**
     * @param fieldName field or path
     * @param value     exclusive lower bound
     * @return this query
     */
    public RealmQuery<E> greaterThan(String fieldName, long value) {
        return compareTo(fieldName, value, 1, false);
    }

    /**
     * @param fieldName field or path
     * @param value     inclusive lower bound
     * @return this query
     */
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, long value) {
        return compareTo(fieldName, value, 1, true);
    }

    /**
     * Opens a bracket; conditions up to {@link #endGroup()} act as one.
     *
     * @return this query
     */
    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        groups.peek().add(group);
        groups.push(group);
        return this;
    }

    /**
     * Closes the bracket opened by {@link #beginGroup()}.
     *
     * @return this query
     */
    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new UnsupportedOperationException("endGroup() called without a matching beginGroup()");
        }
        groups.pop();
        return this;
    }

    /**
     * Starts an alternative: the conditions so far OR the following ones.
     *
     * @return this query
     */
    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Predicate>());
        return this;
    }

    /**
     * @param fieldName field to sort by, ascending
     * @return this query
     */
    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * @param fieldName field to sort by
     * @param sortOrder order
     * @return this query
     */
    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortFields = new String[]{fieldName};
        this.sortOrders = new Sort[]{sortOrder};
        return this;
    }

    /**
     * @return every matching object, sorted when a sort was set
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(this, sortFields, sortOrders);
    }

    /**
     * @return the first matching object (in sort order), or null
     */
    public E findFirst() {
        List<E> all = evaluate(sortFields, sortOrders);
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * @return the number of matching objects
     */
    public long count() {
        return evaluate(new String[0], new Sort[0]).size();
    }

    Source<E> getSource() {
        return source;
    }

    /** Runs the conditions over the current objects and sorts the matches. */
    List<E> evaluate(String[] fields, Sort[] orders) {
        if (groups.size() > 1) {
            throw new UnsupportedOperationException("Missing one or more endGroup() calls.");
        }
        Group root = groups.peekLast();
        List<E> matches = new ArrayList<>();
        for (E object : source.rows()) {
            if (root.test(object)) {
                matches.add(object);
            }
        }
        if (fields.length > 0) {
            matches.sort(comparator(fields, orders));
        }
        return matches;
    }

    /** Nulls first when ascending, like Realm. */
    static <T> Comparator<T> comparator(final String[] fields, final Sort[] orders) {
        return new Comparator<T>() {
            @Override
            public int compare(T a, T b) {
                for (int i = 0; i < fields.length; i++) {
                    String[] path = fields[i].split("\\.");
                    List<Object> va = new ArrayList<>();
                    List<Object> vb = new ArrayList<>();
                    RealmStore.collect(a, path, 0, va);
                    RealmStore.collect(b, path, 0, vb);
                    Object x = va.isEmpty() ? null : va.get(0);
                    Object y = vb.isEmpty() ? null : vb.get(0);
                    int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : RealmQuery.compare(x, y));
                    if (c != 0) {
                        return orders[i] == Sort.DESCENDING ? -c : c;
                    }
                }
                return 0;
            }
        };
    }
}
