/*
 * Builds tab indicator ImageViews whose image switches with the selected state, each one fifth of
 * the screen width wide and 50dp tall. createIndicatorOptions packs a state-list drawable and a
 * label into a map, and getIndicatorView turns such a map into a view.
 */
package com.pelrivo.library.util;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.tools.library.widgets.IIndicatorFactory;

import java.util.HashMap;
import java.util.Map;

public class ImageViewIndicatorFactory implements IIndicatorFactory {

    public static final String INDICATOR_OPTION_CONTENT_DESCRIPTION = "INDICATOR_OPTION_CONTENT_DESCRIPTION";
    public static final String INDICATOR_OPTION_DRAWABLE = "INDICATOR_OPTION_DRAWABLE";
    private Context context;

    private int tabWidth = 0,
            tabHeight = 0;

    public ImageViewIndicatorFactory(Context context) {

        this.context = context;

        // Computed once at construction: a 1080 px wide screen gives 216 px tabs, and later width
        // changes do not update it.
        tabWidth = context.getResources().getDisplayMetrics().widthPixels / 5;
        tabHeight = DisplayHelper.dpToPx(context, 50.0F);
    }

    /**
     * create a map of necessary options for a single indicator bitton
     *
     * @param idResIcon drawable for the selected state
     * @param idDrawable drawable for all other states
     * @return map of options for {@link #getIndicatorView(Map)}
     */
    public static Map<String, Object> createIndicatorOptions(Context context, String label, int idResIcon, int idDrawable) {
        Map<String, Object> indicatorOptions = new HashMap<>();

        StateListDrawable sld = new StateListDrawable();
        // The selected state must be added before the empty state set, because StateListDrawable
        // uses the first matching entry and an empty set matches every state.
        sld.addState(new int[]{android.R.attr.state_selected}, context.getResources().getDrawable(idResIcon));
        sld.addState(new int[]{}, context.getResources().getDrawable(idDrawable));
        indicatorOptions.put(ImageViewIndicatorFactory.INDICATOR_OPTION_DRAWABLE, sld);
        indicatorOptions.put(ImageViewIndicatorFactory.INDICATOR_OPTION_CONTENT_DESCRIPTION, label);

        return indicatorOptions;
    }

    @Override
    public View getIndicatorView(Map<String, Object> indicatorOptions) {

        // A null map gives no view. A map without the drawable key gives an ImageView with no
        // image, and a drawable of another type fails the cast.
        if (indicatorOptions == null) {
            return null;
        }

        ImageView view = new ImageView(this.context);

        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setImageDrawable((StateListDrawable) indicatorOptions.get(INDICATOR_OPTION_DRAWABLE));
        view.setContentDescription((String) indicatorOptions.get(INDICATOR_OPTION_CONTENT_DESCRIPTION));
        view.setPadding(DisplayHelper.dpToPx(context, 11.0F), 0, DisplayHelper.dpToPx(context, 11.0F), 0);

        // Uses the fixed tab size for every indicator, so all tabs get the same width whatever
        // their image.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                tabWidth, tabHeight);
        view.setLayoutParams(params);

        return view;
    }

    @Override
    public int getTabHeight() {
        return tabHeight;
    }

    @Override
    public int getTabWidth() {
        return tabWidth;
    }
}
