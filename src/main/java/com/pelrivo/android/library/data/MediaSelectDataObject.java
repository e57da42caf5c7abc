package com.pelrivo.android.library.data;

public class MediaSelectDataObject
        extends DataNode {
    private static String KEY_MEDIA = "VALUE_KEY_MEDIA";
    private static String KEY_SELECT = "VALUE_KEY_SELECT";
    private static String KEY_FILEPATH = "VALUE_KEY_FILEPATH";

    public String getFilePath() {
        return getValue(KEY_FILEPATH);
    }

    /**
     * Null when StringUtils.isEmpty accepts the stored value. Any other value must spell an enum constant
     * exactly, or valueOf throws IllegalArgumentException.
     */
    public MediaType getMediaType() {
        return org.apache.commons.lang3.StringUtils.isEmpty(getValue(KEY_MEDIA)) ? null : MediaType.valueOf(getValue(KEY_MEDIA));
    }

    // The selection flag is stored as the mere presence of the key.
    public boolean isSelected() {
        return getValues().containsKey(KEY_SELECT);
    }

    public String toString() {
        return "[" + getMediaType() + "/" + isSelected() + "] " + getFilePath();
    }

    public static enum MediaType {
        AUDIO,
        PHOTO,
        VIDEO
    }
}
