/*
 * Routes Realm schema and object work for four model classes, VersionData, RealmString,
 * RealmInteger and KonsoleCommonData, to the class tied to each. Every method but e, g and k
 * compares the incoming class against these four in the same order and throws what o_2.f returns
 * for any other class. The static modelClasses set and the map built by e list the same four
 * classes, so adding a model means touching every branch chain and both collections.
 */
package io.realm;

import com.pelrivo.data.library.data.KonsoleCommonData;
import com.pelrivo.data.library.server.VersionData;
import com.pelrivo.data.library.utils.realm.RealmInteger;
import com.pelrivo.data.library.utils.realm.RealmString;

import io.realm.annotations.RealmModule;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RealmModule
class LibraryModuleMediator extends io.realm.internal.o_2 {

    /**
     * Filled once in the static block and wrapped as unmodifiable, so callers of g cannot add or
     * remove classes.
     */
    private static final Set<Class<? extends d0>> modelClasses;
    static {
        Set<Class<? extends d0>> modelClasses_ = new HashSet<Class<? extends d0>>(4);
        modelClasses_.add(VersionData.class);
        modelClasses_.add(RealmString.class);
        modelClasses_.add(RealmInteger.class);
        modelClasses_.add(KonsoleCommonData.class);
        modelClasses = Collections.unmodifiableSet(modelClasses_);
    }

    @Override
    public <E extends d0> E b(final w realm, final E realmObject, final boolean update,
                                final Map<d0, io.realm.internal.n_2> cache, final Set<m_2> flags) {
        // A proxy instance is resolved to the model class it extends
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((realmObject instanceof io.realm.internal.n_2) ? realmObject.getClass().getSuperclass() : realmObject.getClass());

        // Example: an object that implements n_2 and extends RealmString dispatches on
        // RealmString, and a plain RealmString dispatches on its own class.
        if (clazz.equals(VersionData.class)) {
            // Passes the realm, the value realm.s().e gives for the class cast to p0.a, the
            // object, and the update flag, cache and flags to p0.d; the result is cast back to E.
            return clazz.cast(p0.d(realm, (p0.a) realm.s().e(VersionData.class), (VersionData) realmObject, update, cache, flags));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(t0.d(realm, (t0.a) realm.s().e(RealmString.class), (RealmString) realmObject, update, cache, flags));
        } else if (clazz.equals(RealmInteger.class)) {
            return clazz.cast(r0.d(realm, (r0.a) realm.s().e(RealmInteger.class), (RealmInteger) realmObject, update, cache, flags));
        } else if (clazz.equals(KonsoleCommonData.class)) {
            return clazz.cast(n0.d(realm, (n0.a) realm.s().e(KonsoleCommonData.class), (KonsoleCommonData) realmObject, update, cache, flags));
        } else {
            throw io.realm.internal.o_2.f(clazz);
        }
    }

    @Override
    public io.realm.internal.c c(final Class<? extends d0> clazz, final OsSchemaInfo schemaInfo) {
        io.realm.internal.o_2.a(clazz);

        if (clazz.equals(VersionData.class)) {
            return p0.e(schemaInfo);
        } else if (clazz.equals(RealmString.class)) {
            return t0.e(schemaInfo);
        } else if (clazz.equals(RealmInteger.class)) {
            return r0.e(schemaInfo);
        } else if (clazz.equals(KonsoleCommonData.class)) {
            return n0.e(schemaInfo);
        } else {
            throw io.realm.internal.o_2.f(clazz);
        }
    }

    @Override
    public <E extends d0> E d(final E realmObject, final int maxDepth,
                                   final Map<d0, io.realm.internal.n_2.a<d0>> cache) {
        // Unlike b, this always takes the superclass, so an object whose direct superclass is not
        // one of the four models reaches the throw.
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(VersionData.class)) {
            // Each branch starts the depth at 0 and passes maxDepth and the cache through
            // unchanged.
            return clazz.cast(p0.f((VersionData) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmString.class)) {
            return clazz.cast(t0.f((RealmString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmInteger.class)) {
            return clazz.cast(r0.f((RealmInteger) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(KonsoleCommonData.class)) {
            return clazz.cast(n0.f((KonsoleCommonData) realmObject, 0, maxDepth, cache));
        } else {
            throw io.realm.internal.o_2.f(clazz);
        }
    }

    @Override
    public Map<Class<? extends d0>, OsObjectSchemaInfo> e() {
        // Builds a new map on every call, sized for the four entries.
        Map<Class<? extends d0>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends d0>, OsObjectSchemaInfo>(4);
        infoMap.put(VersionData.class, p0.h());
        infoMap.put(RealmString.class, t0.h());
        infoMap.put(RealmInteger.class, r0.h());
        infoMap.put(KonsoleCommonData.class, n0.h());
        return infoMap;
    }

    @Override
    public Set<Class<? extends d0>> g() {
        // Returns the shared unmodifiable set rather than a copy.
        return modelClasses;
    }

    @Override
    public String i(final Class<? extends d0> clazz) {
        io.realm.internal.o_2.a(clazz);

        if (clazz.equals(VersionData.class)) {
            // Returns a fixed name per class, equal to the simple class name.
            return "VersionData";
        } else if (clazz.equals(RealmString.class)) {
            return "RealmString";
        } else if (clazz.equals(RealmInteger.class)) {
            return "RealmInteger";
        } else if (clazz.equals(KonsoleCommonData.class)) {
            return "KonsoleCommonData";
        } else {
            throw io.realm.internal.o_2.f(clazz);
        }
    }

    @Override
    public <E extends d0> E j(Class<E> clazz, Object baseRealm, io.realm.internal.p_2 row,
                                        io.realm.internal.c columnInfo, boolean acceptDefaultValue,
                                        List<String> excludeFields) {
        // Order matters: the context is filled before the model object is constructed, and the
        // finally block calls objectContext.a even when the class is unknown and the throw fires.
        final a.e objectContext = a.i.get();
        try {
            objectContext.g((a) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            io.realm.internal.o_2.a(clazz);

            if (clazz.equals(VersionData.class)) {
                return clazz.cast(new p0());
            } else if (clazz.equals(RealmString.class)) {
                return clazz.cast(new t0());
            } else if (clazz.equals(RealmInteger.class)) {
                return clazz.cast(new r0());
            } else if (clazz.equals(KonsoleCommonData.class)) {
                return clazz.cast(new n0());
            } else {
                throw io.realm.internal.o_2.f(clazz);
            }
        } finally {
            objectContext.a();
        }
    }

    @Override
    public boolean k() {
        // Answers true unconditionally.
        return true;
    }
}
