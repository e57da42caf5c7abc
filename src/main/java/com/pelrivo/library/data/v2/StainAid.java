package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Server-synced stain help (data key "stainAids") for a source group and, optionally, a material
 * group and a colour (null: any). Payload: {"sourceID", "materialID", "colorID", "first_aid",
 * "sec_aid", "intensiv"}.
 */
public class StainAid extends RealmObject implements KonsoleInternalData {

    @PrimaryKey
    private long id;
    private long ver;
    private Long sourceID;
    private Long materialID;
    private Long colorID;
    private String first_aid;
    private String sec_aid;
    private String intensiv;

    public StainAid() {
    }

    public long getId() {
        return id;
    }

    public long getVer() {
        return ver;
    }

    public Long getSourceID() {
        return sourceID;
    }

    public Long getMaterialID() {
        return materialID;
    }

    public Long getColorID() {
        return colorID;
    }

    /**
     * @return what to do at once
     */
    public String getFirst_aid() {
        return first_aid;
    }

    /**
     * @return what to do next
     */
    public String getSec_aid() {
        return sec_aid;
    }

    /**
     * @return the intense care tip
     */
    public String getIntensiv() {
        return intensiv;
    }

    /**
     * Takes id and version from the server item; the rest comes from its payload.
     */
    @Override
    public void setCommonData(KonsoleServerData data) {
        id = data.getID();
        ver = data.getVersion();
    }
}
