// Stand-in for Realm Java's io.realm.RealmChangeListener.
package io.realm;

/**
 * Called on the registering thread after a committed write transaction changed the watched data.
 *
 * @param <T> the watched collection or object
 */
public interface RealmChangeListener<T> {

    /**
     * @param t the watched data, already showing the committed state
     */
    void onChange(T t);
}
