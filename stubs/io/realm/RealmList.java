// Stand-in for Realm Java's io.realm.RealmList (list field of a model class).
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * List of model objects or of plain values held by a model field. The stand-in keeps stored lists
 * as plain lists inside the stored objects.
 *
 * @param <E> element type
 */
public class RealmList<E> extends ArrayList<E> {

    /**
     * An empty, unmanaged list.
     */
    public RealmList() {
        super();
    }

    /**
     * An unmanaged list holding the given elements.
     *
     * @param objects the first elements
     */
    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
