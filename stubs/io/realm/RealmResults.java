// Stand-in for Realm Java's io.realm.RealmResults: the result of a query, kept up to date with the
// store (see RealmStore).
package io.realm;

import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The objects a query found. On a thread with a Looper the results follow the commits of other
 * threads when the stand-in posts the change to that thread (before the listeners run), and this
 * thread's own writes at once; on other threads they follow every change at the next access.
 * Iterators run over a snapshot.
 *
 * @param <E> element type
 */
public class RealmResults<E> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final String[] sortFields;
    private final Sort[] sortOrders;
    private final Looper looper;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private volatile List<E> snapshot;
    private volatile boolean stale;
    private long seenModCount;

    RealmResults(RealmQuery<E> query, String[] sortFields, Sort[] sortOrders) {
        this.query = query;
        this.sortFields = sortFields;
        this.sortOrders = sortOrders;
        this.looper = Looper.myLooper();
        refresh();
        if (looper != null && query.getSource().store() != null) {
            query.getSource().store().watch(this);
        }
    }

    synchronized void refresh() {
        stale = false;
        RealmStore store = query.getSource().store();
        seenModCount = store == null ? 0 : store.getModCount();
        snapshot = query.evaluate(sortFields, sortOrders);
    }

    private List<E> current() {
        RealmStore store = query.getSource().store();
        if (store != null && store.getModCount() != seenModCount) {
            // Other threads' commits reach results of a Looper thread when the store says so
            // (stale); without listeners at the next access, with listeners in the posted change.
            if (looper == null || store.isInTransaction() || (stale && listeners.isEmpty())) {
                refresh();
            }
        }
        return snapshot;
    }

    synchronized void refreshIfStale() {
        if (stale) {
            refresh();
        }
    }

    /** Set by the store when a commit of another thread changed the queried class. */
    void markStale() {
        stale = true;
    }

    boolean hasListeners() {
        return !listeners.isEmpty();
    }

    Class<?> getElementClass() {
        return query.getSource().elementClass();
    }

    Looper getLooper() {
        return looper;
    }

    /** Called by the store after a commit, on this results' thread: tell the listeners. */
    void notifyListeners() {
        for (RealmChangeListener<RealmResults<E>> listener : listeners) {
            listener.onChange(this);
        }
    }

    @Override
    public E get(int location) {
        return current().get(location);
    }

    @Override
    public int size() {
        return current().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(current()).iterator();
    }

    /**
     * @param fieldName field to sort by, ascending
     * @return the same objects, sorted
     */
    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    /**
     * @param fieldName field to sort by
     * @param sortOrder order
     * @return the same objects, sorted
     */
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(query, new String[]{fieldName}, new Sort[]{sortOrder});
    }

    /**
     * @return the first object
     * @throws IndexOutOfBoundsException when there is none
     */
    public E first() {
        List<E> list = current();
        if (list.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return list.get(0);
    }

    /**
     * @param defaultValue returned when there is no object
     * @return the first object or defaultValue
     */
    public E first(E defaultValue) {
        List<E> list = current();
        return list.isEmpty() ? defaultValue : list.get(0);
    }

    /**
     * Deletes every object of these results. Must run inside a write transaction.
     *
     * @return true if objects were deleted
     */
    public boolean deleteAllFromRealm() {
        List<E> list = new ArrayList<>(current());
        if (list.isEmpty()) {
            return false;
        }
        query.getSource().delete(list);
        refresh();
        return true;
    }

    /**
     * @param listener called on this thread after a commit changed the queried class
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (looper == null) {
            throw new IllegalStateException("Realm cannot be automatically updated on a thread without a looper.");
        }
        listeners.add(listener);
    }

    /**
     * @param listener a listener added before
     */
    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    /**
     * Removes every listener.
     */
    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
