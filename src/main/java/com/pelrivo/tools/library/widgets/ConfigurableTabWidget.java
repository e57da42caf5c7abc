/*
 * Extends TabWidget so that every tab can be sized from the screen width and so that chosen
 * indexes never become the selected tab. The visibleTabs attribute, read once in the constructor,
 * fixes tabWidth. addView applies that width to each child as it is added. setCurrentTab ignores
 * any index registered through addOnlyClickableIndex, which ConfigurableTabHost calls when it adds
 * such a tab.
 */
package com.pelrivo.tools.library.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

import com.pelrivo.tools.library.R;

import java.util.ArrayList;
import java.util.List;

public class ConfigurableTabWidget extends TabWidget {

    /**
     * Indexes that may be clicked but never selected; they are stored boxed.
     */
    private List<Integer> onlyClickableTabs = null;
    private int tabWidth = 0;

    public ConfigurableTabWidget(Context context) {
        this(context, null, 0);
    }

    public ConfigurableTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigurableTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        onlyClickableTabs = new ArrayList<Integer>();


        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigurableTabWidget);
        // -1 marks a missing attribute; tab sizes are then left to the layout.
        int tabsNumber = a.getInt(R.styleable.ConfigurableTabWidget_visibleTabs, -1);
        a.recycle();

        if (tabsNumber == -1) {

            tabWidth = -1;

        } else {


            // Integer division: a 1080-pixel-wide display with visibleTabs 4 gives 270 pixels per
            // tab.
            tabWidth = context.getResources().getDisplayMetrics().widthPixels / tabsNumber;

        }


    }

    public void addOnlyClickableIndex(int index) {
        onlyClickableTabs.add(index);
    }


    @Override
    public void addView(View child) {
        super.addView(child);

        // modify the size of each tab

        if (tabWidth != -1) {
            // The cast relies on TabWidget being a LinearLayout. Both width and height get
            // tabWidth, so each tab becomes a square, for example 270 by 270.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.width = tabWidth;
            layoutParams.height = tabWidth;
        }
    }

    @Override
    public void setCurrentTab(int index) {

        // contains boxes the index and compares by value. Registered indexes are dropped here, so
        // the indicator stays on the previously selected tab.
        if (!onlyClickableTabs.contains(index)) {
            super.setCurrentTab(index);
        }
    }

}
