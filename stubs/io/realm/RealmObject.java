// Stand-in for Realm Java's io.realm.RealmObject (base class of stored model classes).
package io.realm;

/**
 * Base class of the model classes. An instance is managed once the Realm stand-in keeps it (it came
 * from a query or from copyToRealm); a managed instance is the stored object itself, so reads show
 * the stored values and writes inside a transaction are stored on commit.
 */
public abstract class RealmObject implements RealmModel {

    /**
     * The store that keeps this instance, null while unmanaged. Transient so Gson and other
     * serialisers of the models never see it.
     */
    transient RealmStore realm$store;

    /**
     * Set once the object was deleted from its store.
     */
    transient boolean realm$deleted;

    /**
     * @return true when a Realm keeps this instance
     */
    public final boolean isManaged() {
        return realm$store != null;
    }

    /**
     * @return false only for a managed object that was deleted
     */
    public final boolean isValid() {
        return realm$store == null || !realm$deleted;
    }

    /**
     * @param object a model object
     * @param <E>    its type
     * @return false for null and for a managed object that was deleted
     */
    public static <E extends RealmModel> boolean isValid(E object) {
        return object != null && (!(object instanceof RealmObject) || ((RealmObject) object).isValid());
    }

    /**
     * Deletes this object from its Realm. Must run inside a write transaction.
     */
    public final void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (realm$deleted) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
        }
        realm$store.delete(java.util.Collections.<RealmObject>singletonList(this));
    }
}
