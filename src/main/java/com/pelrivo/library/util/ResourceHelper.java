package com.pelrivo.library.util;

import android.content.Context;

/**
 * Picks the flavour's resources: placeholders, colours, splash images and icons. The app
 * supplies one implementation through {@code Application.getResourceHelperInternal()}; screens
 * reach it through {@code Application.getResourceHelper()}. Methods named ...Color return a
 * colour value, all others a resource id (0 when there is none).
 */
public interface ResourceHelper {

    /**
     * Returns the drawable shown while a detail view's header image loads.
     */
    int getDetailViewPlaceholder(Context context);

    /**
     * Returns the id of the app drawable with the given name, or 0 when none exists.
     */
    int getDrawableResource(String identifier);

    /**
     * Returns the drawable of the help screens' close button, or 0 for the default look.
     */
    int getHelpCloseImage();

    /**
     * Returns the drawable of the help screens' skip button, or 0 for the default look.
     */
    int getHelpSkipImage();

    /**
     * Returns the placeholder of a home grid item of the given span ("40", "60", "line", ...).
     */
    int getHomeItemPlaceholder(Context context, String span);

    /**
     * Returns the placeholder of a list row image.
     */
    int getListPlaceholder(Context context);

    /**
     * Returns the primary colour value.
     */
    int getPrimaryColor(Context context);

    /**
     * Returns the placeholder behind a recipe's header image.
     */
    int getRecipeBackgroundPlaceHolder(Context context);

    /**
     * Returns the secondary colour value.
     */
    int getSecondaryColor(Context context);

    /**
     * Returns the window background of the splash and main screens.
     */
    int getSplashBackground(Context context);

    /**
     * Returns the splash logo.
     */
    int getSplashLogo(Context context);

    /**
     * Returns the image behind the splash logo on the welcome screen.
     */
    int getSplashLogoBackground(Context context);

    /**
     * Returns the selected tab icon for the given name prefix, or 0 when none exists.
     */
    int getTabSelectedIcon(String prefix);

    /**
     * Returns the unselected tab icon for the given name prefix, or 0 when none exists.
     */
    int getTabUnselectedIcon(String prefix);

    /**
     * Returns the cover shown for a video without its own image.
     */
    int getVideoFallbackCover(Context context);
}
