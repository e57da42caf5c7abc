package com.pelrivo.library.server;

/**
 * One image gallery: its images in display order.
 */
public class GalleryResponse {
    public int error;       // Error code, 0 on success
    public Image[] data;    // Images in display order

    /**
     * One gallery image with its caption.
     */
    public static class Image {
        public String url;
        public String txt;  // Caption, may be null
    }
}
