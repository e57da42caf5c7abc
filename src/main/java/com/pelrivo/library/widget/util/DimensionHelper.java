/*
 * Computes a few tablet layout sizes in pixels once, in the constructor, from the display metrics
 * and the screen size category, and exposes them through getters. The display is read as if
 * landscape, so the stored width is the longer side and the height the shorter.
 */
package com.pelrivo.library.widget.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.pelrivo.android.library.util.DisplayHelper;

/**
 * Helpers to compute and store dimensions
 */
public class DimensionHelper {

    private static final String TAG = DimensionHelper.class.getSimpleName();
    private int displayWidth = 0;
    private int displayHeight = 0;
    private int contentFrameWidth = 0;
    private int smallTileWidth = 0;
    private int sidebarWeatherMapHeight = 0;

    public DimensionHelper(Context context) {


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int orientation = getScreenOrientation(metrics);

        // In portrait the two metrics are swapped; e.g. a 1200x1920 portrait display gives
        // displayWidth 1920 and displayHeight 1200.
        displayWidth = getDisplayMetric(context, metrics, orientation, true);
        displayHeight = getDisplayMetric(context, metrics, orientation, false);

        contentFrameWidth = displayWidth - DisplayHelper.dpToPx(context, 390.0F) + 1;
        // Integer division truncates; if 400 dp were 800 px, a 1920 px width would give (1920 -
        // 800) / 2 + 1 = 561.
        smallTileWidth = (displayWidth - DisplayHelper.dpToPx(context, 400.0F)) / 2 + 1;
        int screenSizeCategory = DisplayHelper.getScreenSizeCategory(context);
        // Category 7 subtracts 360 dp from the height, and any other category subtracts 430 dp.
        if (screenSizeCategory == 7) {
            sidebarWeatherMapHeight = displayHeight - DisplayHelper.dpToPx(context, 300 + 40 + 20);
        }else{
            sidebarWeatherMapHeight = displayHeight - DisplayHelper.dpToPx(context, 300 + 20 + 100 + 10 + 0);
        }
        // getIdentifier returns 0 when the system has no such dimen, and then no status bar height
        // is subtracted.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            sidebarWeatherMapHeight -= context.getResources().getDimensionPixelSize(resourceId);
        }

        Log.i(TAG, "tablet widths: contentFrameWidth="+contentFrameWidth+", smallTileWidth="+smallTileWidth+", sidebarWeatherMapHeight="+ sidebarWeatherMapHeight);
    }


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getDisplayMetric(Context context, DisplayMetrics metrics, int orientation, boolean width) {
        // Only portrait swaps; landscape and square use the metrics as given.
        boolean invertDimensions = (orientation == Configuration.ORIENTATION_PORTRAIT);
        int returnVal;
        if (invertDimensions) {
            returnVal = width ? metrics.heightPixels : metrics.widthPixels;
        } else {
            returnVal = width ? metrics.widthPixels : metrics.heightPixels;
        }

        return returnVal;
    }

    /**
     * Equal sides count as square; otherwise the shorter side decides between portrait and
     * landscape.
     */
    private int getScreenOrientation(DisplayMetrics metrics) {

        int widthInPixels = metrics.widthPixels;
        int heightInPixels = metrics.heightPixels;

        if (widthInPixels == heightInPixels) {
            return Configuration.ORIENTATION_SQUARE;
        } else {
            return widthInPixels < heightInPixels ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        }
    }

    public int getContentFrameWidth() {
        return contentFrameWidth;
    }

    public int getDisplayWidth() {
        return displayWidth;
    }

    public int getSidebarWeatherMapHeight() {
        return sidebarWeatherMapHeight;
    }

    public int getSmallTileWidth() {
        return smallTileWidth;
    }
}
