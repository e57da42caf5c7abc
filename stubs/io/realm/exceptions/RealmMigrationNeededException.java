// Stand-in for Realm Java's io.realm.exceptions.RealmMigrationNeededException.
package io.realm.exceptions;

/**
 * Thrown when the stored schema does not fit the configured model classes and no migration made
 * it fit.
 */
public final class RealmMigrationNeededException extends RuntimeException {

    private final String canonicalRealmPath;

    /**
     * @param canonicalRealmPath path of the Realm file
     * @param detailMessage      the differences found
     */
    public RealmMigrationNeededException(String canonicalRealmPath, String detailMessage) {
        super(detailMessage);
        this.canonicalRealmPath = canonicalRealmPath;
    }

    /**
     * @return path of the Realm file
     */
    public String getPath() {
        return canonicalRealmPath;
    }
}
