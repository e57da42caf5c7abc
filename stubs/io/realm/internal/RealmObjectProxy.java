// Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (interface of generated proxies).
package io.realm.internal;

/**
 * Implemented by Realm's generated proxy subclasses. The stand-in keeps objects as plain instances
 * of the model classes and makes no proxies, so the models' constructors never find one.
 */
public interface RealmObjectProxy {

    /**
     * Binds a proxy under construction to its Realm.
     */
    void realm$injectObjectContext();
}
