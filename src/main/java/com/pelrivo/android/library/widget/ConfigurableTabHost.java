/*
 * Tab host that, when the reclickable attribute is true, calls the tab-change listener again when
 * the current tab is selected a second time. A change to a different tab is handled by TabHost
 * itself.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TabHost;

import com.pelrivo.android.library.R;

public class ConfigurableTabHost extends TabHost {

    private boolean                 reselectNotify;
    private OnTabChangeListener     tabChangeListener;

    public ConfigurableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableTabHost);
        reselectNotify = a.getBoolean(R.styleable.ConfigurableTabHost_reclickable, false);
        a.recycle();
    }

    @Override
    public void setCurrentTab(int index) {
        // Selecting the current tab again produces no change in TabHost, so the listener is called
        // directly, and only if reselect notification is on.
        if (index == getCurrentTab()) {
            if (reselectNotify && tabChangeListener != null) {
                // still notify listener
                tabChangeListener.onTabChanged(getCurrentTabTag());
            }
        } else {
            // change tab to another one => notify listener
            super.setCurrentTab(index);
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener l) {
        super.setOnTabChangedListener(l);
        // The listener is kept only when reselect notification is on. The constructor reads the
        // attribute, so it is known before any listener is set.
        if (reselectNotify) {
            this.tabChangeListener = l;
        }
    }
}
