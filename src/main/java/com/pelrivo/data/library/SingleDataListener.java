package com.pelrivo.data.library;

import com.pelrivo.data.library.data.KonsoleData;

/**
 * Receives the result of {@link com.pelrivo.data.library.server.DataLoader#loadSingleData}.
 */
public interface SingleDataListener {

    /**
     * Called on the main thread.
     *
     * @param data the loaded item, or null when the request failed or the answer was incomplete
     */
    void onResult(KonsoleData data);
}
