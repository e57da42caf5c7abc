package com.pelrivo.data.library.data;

/**
 * A Realm model class filled from the content server. The payload ("d") of each item is parsed
 * into the model by Gson; the item's column values (id, version, sort, i0..i9, k0..k9) are then
 * handed over through {@link #setCommonData(KonsoleServerData)}.
 */
public interface KonsoleInternalData {

    /**
     * Takes the column values of one server item (at least its id and version).
     *
     * @param data the server item the object was parsed from
     */
    void setCommonData(KonsoleServerData data);
}
