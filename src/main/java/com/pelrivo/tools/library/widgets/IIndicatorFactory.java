package com.pelrivo.tools.library.widgets;

import android.view.View;

import java.util.Map;

/**
 * Builds the indicator view of a tab for {@link TabsAndDetailsManager} from a map of options.
 */
public interface IIndicatorFactory {

    /**
     * Builds a tab indicator.
     *
     * @param indicatorOptions the options of the tab, as the factory defines them
     * @return the indicator view, or null for none
     */
    View getIndicatorView(Map<String, Object> indicatorOptions);

    /**
     * Returns the height of a tab in pixels.
     */
    int getTabHeight();

    /**
     * Returns the width of a tab in pixels.
     */
    int getTabWidth();
}
