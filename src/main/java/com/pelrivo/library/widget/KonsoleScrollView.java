/*
 * Scroll view that reports each change of scroll position to at most one registered listener,
 * after the superclass has handled the change.
 */
package com.pelrivo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class KonsoleScrollView extends ScrollView {

    public interface ScrollViewListener {
        void onScrollChanged(KonsoleScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    /**
     * Null by default; passing null to setScrollViewListener stops the callbacks.
     */
    private ScrollViewListener scrollViewListener = null;

    public KonsoleScrollView(Context context) {
        super(context);
    }

    public KonsoleScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public KonsoleScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // Passes the new and old offsets in pixels: l and oldl are horizontal, t and oldt are
            // vertical.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }
}
