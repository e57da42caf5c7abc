package com.pelrivo.library.widget.parallaxlistview;

import android.view.View;

/**
 * Callback for the movement of a parallax header.
 */
public interface ParallaxScrollEvent {

    /**
     * Called whenever the parallax header moved.
     *
     * @param l    horizontal offset of the header content
     * @param t    vertical offset the header content is shifted by
     * @param view the header view that moved
     */
    void onScroll(double l, double t, View view);
}
