package com.pelrivo.library.widget.parallaxlistview;

import android.view.View;

/**
 * A scrolling view with a parallax header.
 */
public interface ParallaxView {

    /**
     * Sets the view shown as parallax header.
     */
    void setParallaxView(View view);

    /**
     * Sets how the header follows the scrolling.
     */
    void setParameters(Parameters parameters);

    /**
     * @return how the header follows the scrolling
     */
    Parameters getParameters();

    /**
     * Sets the listener told about each header movement.
     */
    void setScrollEvent(ParallaxScrollEvent event);
}
