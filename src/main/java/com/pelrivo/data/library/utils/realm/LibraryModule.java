package com.pelrivo.data.library.utils.realm;

import com.pelrivo.data.library.data.KonsoleCommonData;
import com.pelrivo.data.library.server.VersionData;

import io.realm.annotations.RealmModule;

/**
 * Realm module of the data library: its own model classes, added to the app's Realm next to the
 * app's module.
 */
@RealmModule(library = true, classes = {VersionData.class, RealmString.class, RealmInteger.class, KonsoleCommonData.class})
public class LibraryModule {
}
