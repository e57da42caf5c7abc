package com.pelrivo.data.library.server;

import java.util.List;

/**
 * Answer of {@link ServerInterface#getVersions()}: the current version of every data type and
 * the template of the data URL ([typ], [subtyp], [ver], [oldver] are replaced per request).
 */
public class VersionResponse {
    private String dataURL;
    private List<VersionData> versionData;

    public String getDataURL() {
        return dataURL;
    }

    public List<VersionData> getVersionData() {
        return versionData;
    }
}
