// Stand-in for Realm Java's io.realm.Realm: Realm's native core runs only on Android devices, so
// this keeps the objects itself (see RealmStore), under Realm Java's public names.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One handle on a stored Realm. Handles of the same configuration share the stored objects; write
 * transactions of all threads run one after the other.
 */
public class Realm {

    private static final String TAG = "Realm";

    static volatile Context applicationContext;

    private final RealmStore store;
    private boolean closed;

    private Realm(RealmStore store) {
        this.store = store;
    }

    /**
     * Must be called once before any configuration is built; Realm files go to the app's files
     * directory.
     *
     * @param context any context of the app
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // The latest context decides (one app has one; tests start a new app each time).
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
    }

    /**
     * The module the Realm annotation processor generates for all model classes of an app
     * (io.realm.DefaultRealmModule), or null when the build has none.
     *
     * @return the default module or null
     */
    public static Object getDefaultModule() {
        try {
            return Class.forName("io.realm.DefaultRealmModule").getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /**
     * Opens the Realm of a configuration; the first open reads the file and runs the migration
     * when its schema version is older.
     *
     * @param configuration the configuration
     * @return a new handle
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return new Realm(RealmStore.acquire(configuration));
    }

    /**
     * @param clazz a model class of this Realm
     * @param <E>   its type
     * @return a query over the stored objects of that class
     */
    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return RealmQuery.createQuery(store, clazz);
    }

    /**
     * Starts a write transaction; waits while another thread writes.
     */
    public void beginTransaction() {
        checkIfValid();
        store.beginTransaction();
    }

    /**
     * Stores the changes of the current write transaction and notifies listeners.
     */
    public void commitTransaction() {
        checkIfValid();
        store.commitTransaction();
    }

    /**
     * Drops the objects added and deleted in the current write transaction.
     */
    public void cancelTransaction() {
        checkIfValid();
        store.cancelTransaction();
    }

    /**
     * @return true while this thread is in a write transaction
     */
    public boolean isInTransaction() {
        return store.isInTransaction();
    }

    /**
     * Runs a transaction body in a write transaction; committed when it returns, cancelled when
     * it throws.
     *
     * @param transaction the body
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
            commitTransaction();
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            }
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            }
            if (e instanceof Error) {
                throw (Error) e;
            }
            throw new io.realm.exceptions.RealmException("Transaction failed", e);
        }
    }

    /**
     * Copies an unmanaged object (and the objects it links) into the Realm.
     *
     * @param object the object
     * @param <E>    its type
     * @return the stored copy
     */
    public <E extends RealmModel> E copyToRealm(E object) {
        checkIfValid();
        return store.copyToStore(object, false);
    }

    /**
     * Like {@link #copyToRealm}, but an object whose primary key is already stored updates that
     * object.
     *
     * @param object an object of a class with a primary key
     * @param <E>    its type
     * @return the stored object
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkIfValid();
        if (object != null && RealmStore.ModelInfo.of(object.getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyToStore(object, true);
    }

    /**
     * @param realmObject a stored object
     * @param <E>         its type
     * @return an unmanaged deep copy of it
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copyFromRealm(realmObject, Integer.MAX_VALUE);
    }

    /**
     * @param realmObject a stored object
     * @param maxDepth    how many links deep to copy
     * @param <E>         its type
     * @return an unmanaged copy of it
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject, int maxDepth) {
        checkIfValid();
        if (!(realmObject instanceof RealmObject) || !((RealmObject) realmObject).isManaged()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        if (!((RealmObject) realmObject).isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return RealmStore.detachedCopy(realmObject, maxDepth);
    }

    /**
     * @param realmObjects stored objects
     * @param <E>          their type
     * @return unmanaged deep copies of them
     */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects) {
            copies.add(copyFromRealm(object));
        }
        return copies;
    }

    /**
     * Deletes every object of a class. Must run inside a write transaction.
     *
     * @param clazz the model class
     */
    public void delete(Class<? extends RealmModel> clazz) {
        checkIfValid();
        store.deleteAll(clazz);
    }

    /**
     * @return the path of the Realm file
     */
    public String getPath() {
        return store.getPath();
    }

    /**
     * @return the configuration this Realm was opened with
     */
    public RealmConfiguration getConfiguration() {
        return store.configuration;
    }

    /**
     * Closes this handle; the file is closed when the last handle is.
     */
    public void close() {
        if (!closed) {
            closed = true;
            store.release();
        }
    }

    /**
     * @return true once {@link #close()} was called
     */
    public boolean isClosed() {
        return closed;
    }

    private void checkIfValid() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /**
     * Body of a write transaction.
     */
    public interface Transaction {

        /**
         * @param realm the Realm the transaction runs in
         */
        void execute(Realm realm);
    }
}
