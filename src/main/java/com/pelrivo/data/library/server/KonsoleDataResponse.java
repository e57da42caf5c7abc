/*
 * Gson model of one page of server data for a type and subtype. It carries the items to upsert,
 * the IDs to delete, a minimum version below which stored rows are dropped, and paging and
 * completeness flags sent as 0/1 integers.
 */
package com.pelrivo.data.library.server;

import com.pelrivo.data.library.data.KonsoleServerData;

import java.util.List;

public class KonsoleDataResponse {
    private String typ;
    private String subtyp;
    private int all;
    private Integer[] del;
    private List<KonsoleServerData> data;
    private long minver;
    private Integer lastPage;
    private String nextPageKey;
    private int eof;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof KonsoleDataResponse
                && typ.equals(((KonsoleDataResponse) obj).typ)
                && subtyp.equals(((KonsoleDataResponse) obj).subtyp);
    }

    public List<KonsoleServerData> getData() {
        return data;
    }

    public Integer[] getDeleteIDs() {
        return del;
    }

    public long getMinVersion() {
        return minver;
    }

    public String getNextPageKey() {
        return nextPageKey;
    }

    public String getSubType() {
        return subtyp;
    }

    public String getType() {
        return typ;
    }

    public boolean hasDeleteIDs() {
        return del != null && del.length > 0;
    }

    public boolean hasEOF() {
        return eof == 1;
    }

    /**
     * Another page follows unless lastPage is 1 or nextPageKey is null. For example, lastPage null
     * with nextPageKey "p2" means more pages, while lastPage 1 means stop.
     */
    public boolean hasNextPage() {
        return (lastPage == null || lastPage != 1) && nextPageKey != null;
    }

    public boolean isCompleteData() {
        return all == 1;
    }
}
