package com.pelrivo.library.widget.parallaxlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.pelrivo.library.R;

/**
 * Moves a registered parallax header while its list scrolls: the header is shifted down by the
 * scrolled distance times the scroll multiplier, so it seems to scroll slower than the list, and
 * with zoom enabled it grows when pulled below its place. Every movement is reported to the
 * ParallaxScrollEvent.
 */
public class ParallaxHelper {

    private Parameters parameters = new Parameters();
    private ParallaxScrollEvent scrollEvent;
    private View parallaxView;

    /**
     * @param attrs layout attributes (enableZoom, scrollMultiplier, zoomFactor) or null for the
     *              defaults
     */
    public ParallaxHelper(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ParallaxListView);
            parameters.setZoomEnable(array.getBoolean(R.styleable.ParallaxListView_enableZoom, parameters.isZoomEnable()));
            parameters.setScrollMultiplier(array.getFloat(R.styleable.ParallaxListView_scrollMultiplier, parameters.getScrollMultiplier()));
            parameters.setZoomFactor(array.getFloat(R.styleable.ParallaxListView_zoomFactor, parameters.getZoomFactor()));
            array.recycle();
        }
    }

    public void setParallaxScrollEvent(ParallaxScrollEvent scrollEvent) {
        this.scrollEvent = scrollEvent;
    }

    /**
     * Sets the view that is moved; a previous one keeps its last position.
     */
    public void registerParallax(View view) {
        this.parallaxView = view;
    }

    public void setParameters(Parameters parameters) {
        if (parameters != null) {
            this.parameters = parameters;
        }
    }

    public Parameters getParameters() {
        return parameters;
    }

    /**
     * @param scrolled how far the header is scrolled out at the top (negative when pulled down)
     */
    public void onScrollChanged(float scrolled) {
        if (parallaxView == null) {
            return;
        }
        double shift = 0;
        if (scrolled >= 0) {
            shift = scrolled * parameters.getScrollMultiplier();
            parallaxView.setTranslationY((float) shift);
            if (parameters.isZoomEnable()) {
                parallaxView.setScaleX(1f);
                parallaxView.setScaleY(1f);
            }
        } else if (parameters.isZoomEnable() && parallaxView.getHeight() > 0) {
            parallaxView.setTranslationY(0f);
            float scale = 1f + (-scrolled / parallaxView.getHeight()) * parameters.getZoomFactor();
            parallaxView.setScaleX(scale);
            parallaxView.setScaleY(scale);
        } else {
            parallaxView.setTranslationY(0f);
        }
        if (scrollEvent != null) {
            scrollEvent.onScroll(0, shift, parallaxView);
        }
    }
}
