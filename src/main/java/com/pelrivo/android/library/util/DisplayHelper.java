/*
 * Converts dp to pixels, classifies the physical screen size, and logs display metrics.
 * getScreenSizeCategory works from measured dpi, while isLargeScreen and logDisplayMetrics use the
 * configuration's size bucket.
 */
package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DisplayHelper {

	/**
	 * converts a value in density independent pixels (dp) to device specific pixels
	 * 
	 * @param context - like an activity
	 * @param px - a value in dp (density independent pixels) unit
	 * @return the value in px (pixels) unit
	 */
	public static int dpToPx(Context context, float px) {
		// applyDimension multiplies by the display density, and the cast truncates. For example, 5
		// dp at density 2.0 gives 10, and 5 dp at density 1.5 gives 7.5, which becomes 7.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, context.getResources()
				.getDisplayMetrics());
	}

	public static int getScreenSizeCategory(Context _c) {
		int _screenSize = 0;
		DisplayMetrics _dmTemp = new DisplayMetrics();
		DisplayMetrics _dm = _c.getResources().getDisplayMetrics();
		int _width_px = _dm.widthPixels;
		int _height_px = _dm.heightPixels;
		float _x_dpi = _dm.xdpi;
		float _y_dpi = _dm.ydpi;
		// Each side's length in inches is its pixel count divided by that axis's dpi. For example,
		// 1080 x 1920 pixels at 480 dpi gives 2.25 and 4 inches, a diagonal of about 4.59, so the
		// category is 5.
		float _x_inches = (float) _width_px / (float) _x_dpi;
		float _y_inches = (float) _height_px / (float) _y_dpi;
		double _screen_diagonal = Math.sqrt((_x_inches * _x_inches) + (_y_inches * _y_inches));
		// A diagonal of 9 inches or more gives 10, 6.5 up to 9 gives 7, and anything smaller gives
		// 5.
		if (_screen_diagonal >= 9.0) {
			_screenSize = 10;
		} else if (_screen_diagonal >= 6.5) {
			_screenSize = 7;
		} else {
			_screenSize = 5;
		}
		return _screenSize;
	}

	public static boolean isLargeScreen(Context _context) {
		// Masking keeps only the size bits. Because XLARGE's constant is above LARGE's,
		// extra-large screens also count as large.
		return (_context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static void logDisplayMetrics(Activity activity, String TAG) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager()
				.getDefaultDisplay()
				.getMetrics(metrics);

		// log some display metrics:
		Logger.debug(TAG, "density: " + metrics.density);
		Logger.debug(TAG, "densityDpi: " + metrics.densityDpi);
		Logger.debug(TAG, "scaledDensity: " + metrics.scaledDensity);
		Logger.debug(TAG, "xdpi: " + metrics.xdpi);
		Logger.debug(TAG, "ydpi: " + metrics.ydpi);
		Logger.debug(TAG, "widthPixels: " + metrics.widthPixels);
		Logger.debug(TAG, "heightPixels: " + metrics.heightPixels);

		// log constants of screenLayout:
		int screenLayout = activity.getResources()
				.getConfiguration().screenLayout;
		String displaySize = "";
		// Masking first makes the switch see only the size bucket. The masked number is appended
		// in parentheses so unknown values can still be identified.
		screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenLayout) {
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
				displaySize = "large";
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				displaySize = "normal";
				break;
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				displaySize = "small";
				break;
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
				displaySize = "undefined";
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				displaySize = "xlarge";
				break;
			default:
				displaySize = "unknown";
				break;
		}
		displaySize += " (" + screenLayout + ")";
		Logger.debug(TAG, "screenLayout: " + displaySize);
	}
}
