/*
 * Server reply that carries a versioned list of stored user actions plus an error code.
 */
package com.pelrivo.library.server;

import java.util.ArrayList;

public class GetUserStoreResponse {
    public int error;		// Error code
    public String errDescr;		// Error description
    public long ver;              // Version
    public String typ;             // Data type for this version
    public ArrayList<UserActionResponse> data;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GetUserStoreResponse{");
        sb.append("error=").append(error);
        sb.append(", errDescr='").append(errDescr).append('\'');
        sb.append(", ver=").append(ver);
        sb.append(", typ='").append(typ).append('\'');
        // Prints only the element count so the log line stays short, and prints 0 when data is
        // null.
        sb.append(", data=").append(data != null ? data.size(): "0");
        sb.append('}');
        return sb.toString();
    }
}
