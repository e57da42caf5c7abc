/*
 * Horizontal scroll view that can switch touch off entirely and, in scroll mode 1, snap to
 * fixed-width grid items after the finger is lifted. Lifting the finger starts a runnable that
 * checks the scroll position every 100 ms. When movement has slowed to within snapThreshold, it
 * smooth-scrolls to the nearest item boundary. Once the position stays the same between two
 * checks, it reports onSnapped to the listener. Every scroll change is also forwarded as
 * onScrolled.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelrivo.android.library.util.DisplayHelper;

import com.pelrivo.android.library.R;

public class ConfigurableHorizontalScrollView extends HorizontalScrollView {

    /**
     * 0 is the plain scroll behaviour, and 1 turns on snapping to gridItemWidth boundaries.
     */
    private int              scrollMode                      = 0;
    private boolean          touchEnabled                    = true;
    private ScrollListener   scrollListener                  = null;
    private int              gridItemWidth                   = 0;
    /**
     * Set to 5 dp in pixels by the constructor. It is the largest movement per 100 ms check that
     * still allows a snap.
     */
    private int              snapThreshold                   = 0;

    // for touch handling
    private Runnable         scrollRunnable;
    private int              lastScrollX;
    private int              lastScrollY;

    private void initTouchHandling(Context context, AttributeSet attrs) {

        // With touch disabled, neither the runnable nor the touch listener is created, so
        // onSnapped is never reported.
        if (!touchEnabled) return;

        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                int newScrollX = getScrollX();
                int newScrollY = getScrollY();
                // This is the distance scrolled since the previous check, 100 ms earlier, or since
                // the finger was lifted.
                int deltaX = lastScrollX - newScrollX;
                int deltaY = lastScrollY - newScrollY;

                boolean snapped = true;
                int currentPage = -1;
                if (scrollMode == 1 && Math.abs(deltaX) <= snapThreshold) {
                    // Adding half an item width rounds to the nearest item. With gridItemWidth 300
                    // and lastScrollX 460, this gives (460 + 150) / 300 = 2, so the destination is
                    // 600. In mode 1, gridItemWidth must be set to a positive value before
                    // scrolling.
                    currentPage = (lastScrollX + (gridItemWidth / 2)) / gridItemWidth;

                    int destination = currentPage * gridItemWidth;

                    if (destination != newScrollX) {
                        // center on the nearest element
                        smoothScrollTo(destination, 0);
                        // Clearing snapped makes the runnable check again after the smooth scroll,
                        // so onSnapped reports the final position.
                        snapped = false;
                    }
                }

                if (snapped && deltaX == 0 && deltaY == 0) {
                    // stopped moving
                    if (scrollListener != null) {
                        // pageNumber is -1 when scrollMode is not 1. In mode 1, reaching this
                        // point means deltaX was 0, so the page was computed.
                        scrollListener.onSnapped(newScrollX, newScrollY, currentPage);
                    }

                } else {
                    // still moving => schedule a recheck
                    lastScrollX = getScrollX();
                    lastScrollY = getScrollY();
                    postDelayed(scrollRunnable, 100);
                }
            }
        };

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // finger lifted off => start checking if we stopped moving
                    lastScrollX = getScrollX();
                    lastScrollY = getScrollY();
                    postDelayed(scrollRunnable, 100);
                }
                // Returning false lets the scroll view still handle the event itself, so dragging
                // and flinging keep working.
                return false;
            }
        });
    }

    public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurableHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // read the styled attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableHorizontalScrollView);

        // read the scroll mode (DEFAULT is 0)
        scrollMode = a.getInt(R.styleable.ConfigurableHorizontalScrollView_scrollMode, 0);
        touchEnabled = a.getBoolean(R.styleable.ConfigurableHorizontalScrollView_touchEnabled, true);
        a.recycle();
        // dpToPx converts through the display density, so the threshold covers the same physical
        // distance on every screen.
        snapThreshold = DisplayHelper.dpToPx(context, 5);

        initTouchHandling(context, attrs);
    }

    public int getGridItemWidth() {
        return gridItemWidth;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When touch is disabled, the view neither intercepts nor consumes events, so they pass
        // through to other views.
        if (touchEnabled) {
            return super.onInterceptTouchEvent(event);
        } else {
            return false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrolled(this, l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchEnabled) {
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

    public void setConfigurableHorizontalScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public void setGridItemWidth(int gridItemWidth) {
        this.gridItemWidth = gridItemWidth;
    }

    public interface ScrollListener {
        public void onSnapped(int x, int y, int pageNumber);

        public void onScrolled(ConfigurableHorizontalScrollView scrollView, int x, int y, int oldX,
                int oldY);
    }
}
