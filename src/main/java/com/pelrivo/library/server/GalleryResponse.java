package com.pelrivo.library.server;

/**
 * One image gallery: its title and its images in display order.
 */
public class GalleryResponse {
    public int error;       // Error code, 0 on success
    public String errDescr; // Error description
    public String id;       // Gallery id
    public String title;
    public Image[] data;    // Images in display order

    /**
     * One gallery image with its caption and pixel size.
     */
    public static class Image {
        public String url;
        public String txt;  // Caption
        public Integer w;
        public Integer h;
    }
}
