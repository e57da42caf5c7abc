/*
 * Tab widget that can give every added tab indicator a fixed square size derived from a
 * visibleTabs count, and that ignores selection of tab indexes listed in disabledTabs.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.List;

import com.pelrivo.android.library.R;

public class ConfigurableTabWidget extends TabWidget {

    private List<Integer> disabledTabs = null;
    private int tabSize = 0;

    public ConfigurableTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurableTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        disabledTabs = new ArrayList<Integer>();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableTabWidget);
        // -1 means the attribute was not set, and tabs keep their own size.
        int count = a.getInt(R.styleable.ConfigurableTabWidget_visibleTabs, -1);
        a.recycle();

        if (count == -1) {
            tabSize = -1;
        } else {
            // The tab size is the screen width split evenly. For example, 1080 pixels with 4
            // visible tabs gives 270 pixels per tab.
            tabSize = context.getResources().getDisplayMetrics().widthPixels / count;
        }
    }

    @Override
    public void addView(View v) {
        super.addView(v);
        if (tabSize != -1) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            // Width and height both get tabSize, so tabs are square. The layout params are changed
            // after super.addView has attached them.
            lp.width = lp.height = tabSize;
        }
    }

    @Override
    public void setCurrentTab(int index) {
        // Selecting an index listed in disabledTabs leaves the current tab unchanged.
        if (!disabledTabs.contains(index)) {
            super.setCurrentTab(index);
        }
    }
}
