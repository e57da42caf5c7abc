/*
 * A ListView with a parallax header: setParallaxView wraps the header view, adds it as a list
 * header and registers it with a ParallaxHelper, and this view passes itself to the helper as its
 * ParallaxScrollEvent. Scroll changes go to the helper as the header's offset, and onScroll clips
 * the wrapper and forwards to the caller's listener. hideList, showList and showListPreview resize
 * the header to cover the list, collapse it, or shrink it to 200 dp. The isListVisible flag
 * decides whether touches can scroll the list and whether the scrollbar shows. setParallaxView
 * must run before onScroll or the show and hide methods, which use the header fields without null
 * checks.
 */
package com.pelrivo.library.widget.parallaxlistview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrivo.android.library.util.DisplayHelper;

public class ParallaxListView extends ListView implements ParallaxScrollEvent, ParallaxView {

    private View mParallaxView;
    private CustomRelativeWrapper mParallaxWrapper;
    private ParallaxHelper mHelper;
    private ParallaxScrollEvent mScrollEvent;
    /**
     * Also read by the touch listener and by onLayout, so it should be set before the header is
     * resized.
     */
    boolean isListVisible;

    public ParallaxListView(Context context) {
        super(context);
        mHelper = new ParallaxHelper(context, null);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHelper = new ParallaxHelper(context, attrs);
        init();
    }

    public ParallaxListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHelper = new ParallaxHelper(context, attrs);
        init();
    }

    private void init() {
        mHelper.setParallaxScrollEvent(this);

        // Block touch scrolling while the list is hidden behind the header
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Returning true consumes the touch, so the ListView never scrolls while the list
                // is hidden.
                return !isListVisible;
            }
        });
    }

    @Override
    public void setParallaxView(View view) {
        mParallaxView = view;
        mParallaxWrapper = new CustomRelativeWrapper(getContext());
        // A view can have only one parent, so it is detached from any current one before the
        // wrapper adopts it.
        if (mParallaxView.getParent() != null)
            ((ViewGroup) mParallaxView.getParent()).removeView(mParallaxView);
        mParallaxWrapper.addView(mParallaxView);
        addHeaderView(mParallaxWrapper);
        mHelper.registerParallax(mParallaxWrapper);
        // A header not yet measured reports a height of 0, so it counts as visible here.
        isListVisible = mParallaxView.getMeasuredHeight() <=  DisplayHelper.dpToPx(getContext(), 200.0F);
    }

    @Override
    public void setParameters(Parameters parameters) {
        mHelper.setParameters(parameters);
    }

    @Override
    public Parameters getParameters() {
        return mHelper.getParameters();
    }

    @Override
    public void setScrollEvent(ParallaxScrollEvent event) {
        mScrollEvent = event;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The header's top goes negative as it scrolls up, so it is negated to give a positive
        // offset: a top of -120 px is passed as 120.
        if (mParallaxWrapper != null)
            mHelper.onScrollChanged(-mParallaxWrapper.getTop());
    }

    @Override
    public void onScroll(double l, double t, View view) {
        // The offset is rounded to whole pixels, so 12.6 clips at 13.
        mParallaxWrapper.setClipY(Math.round((float) t));
        if (mScrollEvent != null) {
            mScrollEvent.onScroll(l, t, mParallaxView);
        }
    }

    public void hideList(boolean anim) {
        isListVisible = false;
        if (anim)
            animateHeader(mParallaxView.getMeasuredHeight(), this.getMeasuredHeight(), null);
        else {
            ViewGroup.LayoutParams p = mParallaxView.getLayoutParams();
            p.height = getMeasuredHeight();
            mParallaxView.setLayoutParams(p);
        }
    }

    public void showList() {
        isListVisible = true;
        animateHeader(mParallaxView.getMeasuredHeight(), 0, null);
    }

    public boolean isListVisible() {
        return isListVisible;
    }

    public void showListPreview(Animator.AnimatorListener listener){
        isListVisible = true;
        animateHeader(mParallaxView.getMeasuredHeight(), DisplayHelper.dpToPx(getContext(), 200.0F), listener);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // If the list's size changes while hidden, the header is resized at once to the new height
        // so it keeps covering the list.
        if (changed && !isListVisible)
            hideList(false);
    }

    private void animateHeader(int init, int end, Animator.AnimatorListener listener) {
        // Scrolling to the top keeps the header in view while it is resized.
        smoothScrollToPosition(0);
        // Callers set isListVisible before this call, so the scrollbar follows the new state.
        this.setVerticalScrollBarEnabled(isListVisible);
        ValueAnimator animator = ValueAnimator.ofInt(init, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = mParallaxView.getLayoutParams();
                // ofInt produces Integer values, so the cast cannot fail.
                params.height = (Integer) animation.getAnimatedValue();
                mParallaxView.setLayoutParams(params);
            }
        });
        if (listener != null)
            animator.addListener(listener);
        animator.setDuration(150L);
        animator.start();
    }
}
