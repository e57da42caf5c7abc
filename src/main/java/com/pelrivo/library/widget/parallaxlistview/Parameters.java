package com.pelrivo.library.widget.parallaxlistview;

/**
 * How a parallax header follows the scrolling: the header content moves by scrollMultiplier times
 * the scrolled distance, and with zoom enabled a header pulled down beyond its place grows by
 * zoomFactor times the pulled share of its height.
 */
public class Parameters {

    private boolean zoomEnable = false;
    private float scrollMultiplier = 0.5f;
    private float zoomFactor = 1.0f;

    public Parameters() {
    }

    public Parameters(boolean zoomEnable, float scrollMultiplier, float zoomFactor) {
        this.zoomEnable = zoomEnable;
        this.scrollMultiplier = scrollMultiplier;
        this.zoomFactor = zoomFactor;
    }

    public boolean isZoomEnable() {
        return zoomEnable;
    }

    public void setZoomEnable(boolean zoomEnable) {
        this.zoomEnable = zoomEnable;
    }

    public float getScrollMultiplier() {
        return scrollMultiplier;
    }

    public void setScrollMultiplier(float scrollMultiplier) {
        this.scrollMultiplier = scrollMultiplier;
    }

    public float getZoomFactor() {
        return zoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        this.zoomFactor = zoomFactor;
    }
}
