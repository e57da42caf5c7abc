/*
 * Extends TabHost so that selecting the tab that is already current can fire the change listener
 * again, and so that some tabs can be clicked without ever becoming current. The reclickable flag
 * is read once from XML in the constructor. setOnTabChangedListener keeps its own copy of the
 * listener only while that flag is true, and setCurrentTab uses that copy for same-index
 * selections. Clickable-only tabs are registered on the tab widget through a cast, so the layout
 * must supply a ConfigurableTabWidget.
 */
package com.pelrivo.tools.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TabHost;

import com.pelrivo.tools.library.R;

public class ConfigurableTabHost extends TabHost {


    private boolean reclickable;
    private OnTabChangeListener onTabChangeListener;

    public ConfigurableTabHost(Context context) {
        this(context, null);
    }

    public ConfigurableTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableTabHost);
        // Without the attribute, reselecting a tab does nothing.
        reclickable = a.getBoolean(R.styleable.ConfigurableTabHost_reclickable, false);
        a.recycle();
    }


    /**
     * @param tabSpec   the tab to add
     * @param clickabel if true, the tab can only be clicked and never becomes the current tab
     */
    public void addTab(TabSpec tabSpec, boolean clickabel) {
        super.addTab(tabSpec);
        if (clickabel) {
            // After super.addTab the count already includes the new tab, so with three tabs
            // present the new one gets index 2.
            int index = getTabWidget().getTabCount() - 1;
            ((ConfigurableTabWidget) getTabWidget()).addOnlyClickableIndex(index);
        }
    }


    public boolean isReclickable() {
        return reclickable;
    }

    @Override
    public void setCurrentTab(int index) {
        // A same-index selection never reaches super; it only re-notifies with the current tag
        // when both conditions below hold.
        if (index == getCurrentTab()) {
            if (reclickable && onTabChangeListener != null) {
                onTabChangeListener.onTabChanged(getCurrentTabTag());
            }
        } else {
            super.setCurrentTab(index);
        }
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        super.setOnTabChangedListener(listener);

        // The flag is checked here, once; with reclickable false the field stays null and
        // reselection stays silent.
        if (reclickable) {
            this.onTabChangeListener = listener;
        }
    }
}
