// Stand-in for Realm Java's io.realm.RealmModel (marker of classes Realm can store).
package io.realm;

/**
 * Marker interface of every class the Realm stand-in can store.
 */
public interface RealmModel {
}
