/*
 * Gson model of a single-item server response, holding the item with its type and subtype.
 * DataLoader's callback accepts the item only when eof is 1. Equality compares type and subtype
 * alone.
 */
package com.pelrivo.data.library.server;

import com.pelrivo.data.library.data.KonsoleData;

class SingleDataResponse {
    private String typ;
    private String subtyp;
    private KonsoleData data;
    private int eof;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SingleDataResponse
                && typ.equals(((SingleDataResponse) obj).typ)
                && subtyp.equals(((SingleDataResponse) obj).subtyp);
    }

    public KonsoleData getData() {
        return data;
    }

    public String getSubType() {
        return subtyp;
    }

    public String getType() {
        return typ;
    }

    public boolean hasEOF() {
        return eof == 1;
    }
}
