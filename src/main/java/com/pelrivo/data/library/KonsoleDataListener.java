package com.pelrivo.data.library;

import com.pelrivo.data.library.data.KonsoleInternalData;

/**
 * Told when the stored data of a registered class was updated from the server.
 */
public interface KonsoleDataListener {

    /**
     * @param dataClass the model class whose rows changed
     */
    void onDataChanged(Class<? extends KonsoleInternalData> dataClass);
}
