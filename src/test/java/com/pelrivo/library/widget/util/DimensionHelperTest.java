package com.pelrivo.library.widget.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Tablet layout widths from the display, in pixels of its density. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DimensionHelperTest {

    @Test
    public void widthsAreTheLongerSideLessFixedDpConvertedByTheDensity() {
        // A 10" tablet: 1280 x 800 dp at xhdpi (2 px per dp) is 2560 x 1600 px.
        RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land-xhdpi");
        DimensionHelper landscape = new DimensionHelper(RuntimeEnvironment.getApplication());

        assertEquals(2560, landscape.getDisplayWidth());
        assertEquals(2560 - 780 + 1, landscape.getContentFrameWidth());
        assertEquals((2560 - 800) / 2 + 1, landscape.getSmallTileWidth());
        // 1600 px less 430 dp and the status bar (24 dp)
        assertEquals(1600 - 860 - 48, landscape.getSidebarWeatherMapHeight());

        RuntimeEnvironment.setQualifiers("w800dp-h1280dp-port-xhdpi");
        assertEquals(2560, new DimensionHelper(RuntimeEnvironment.getApplication()).getDisplayWidth());
    }
}
