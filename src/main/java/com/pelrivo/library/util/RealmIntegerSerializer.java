package com.pelrivo.library.util;

import com.pelrivo.data.library.utils.realm.IntegerRealmListConverter;

/**
 * Gson adapter for the RealmInteger elements of a recipe (e.g. its categories), in both
 * directions: a bare JSON number becomes one RealmInteger and back, so the recipe JSON that the
 * recipe book and the user store keep parses into RealmList&lt;RealmInteger&gt;. It is the data
 * library's {@link IntegerRealmListConverter} under the name this package's callers use.
 */
public class RealmIntegerSerializer extends IntegerRealmListConverter {
}
