/*
 * Maps screen size and layout hints to the app's drawable and colour resources for the shared
 * library. Most methods pick between a tablet and a phone resource with
 * DisplayHelper.isLargeScreen, while the lookups by name go through the running Application's
 * resources and package. The methods return resource ids, except getPrimaryColor and
 * getSecondaryColor, which resolve colour values.
 */
package de.zalmebex.ardbuffet.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.library.Application;
import com.pelrivo.library.util.ResourceHelper;

import de.swr.ard_buffet.R;

public class ResourceHelperImpl implements ResourceHelper {

    public ResourceHelperImpl() { }

    @Override
    public int getDetailViewPlaceholder(Context context) {
        return DisplayHelper.isLargeScreen(context) ? R.drawable.fallback_tablet_detail_view : R.drawable.fallback_detail_view;
    }

    @Override
    public int getDrawableResource(String identifier) {
        // Resolves a drawable by name at run time; Android returns 0 when no drawable has that
        // name.
        return Application.getInstance().getResources().getIdentifier(identifier, "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getHelpCloseImage() {
        // Returns 0, the same value getIdentifier gives for no match, as the help close image id.
        return 0;
    }

    @Override
    public int getHelpSkipImage() {
        return 0;
    }

    @Override
    public int getHomeItemPlaceholder(Context context, String span) {
        // A null or empty span skips both switches and yields the colour resource id in the else
        // branch rather than a drawable.
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(span)) {
            boolean isLargeScreen = DisplayHelper.isLargeScreen(context);
            if (isLargeScreen) {
                // Example: span "60" on a large screen returns fallback_tablet_home_span_60; any
                // span outside "40", "60" and "line" falls to default.
                switch (span) {
                    case "40":
                        return R.drawable.fallback_tablet_home_span_40;
                    case "60":
                        return R.drawable.fallback_tablet_home_span_60;
                    case "line":
                        return R.drawable.fallback_tablet_home_span_full;
                    default:
                        return R.drawable.fallback_tablet_full_screen;
                }
            } else {
                // Phone branch: an unknown span such as "80" returns the splash drawable.
                switch (span) {
                    case "40":
                        return R.drawable.fallback_home_span_40;
                    case "60":
                        return R.drawable.fallback_home_span_60;
                    case "line":
                        return R.drawable.fallback_home_span_full;
                    default:
                        return R.drawable.splash;
                }
            }


        } else {
            return R.color.ARD_Buffet_color_dark_tangerine;
        }
    }

    @Override
    public int getListPlaceholder(Context context) {
        return R.color.ARD_Buffet_color_dark_tangerine;
    }

    @Override
    public int getPrimaryColor(Context context) {
        // Resolves to a colour value via ContextCompat, not a resource id like the one
        // getListPlaceholder returns.
        return ContextCompat.getColor(context, R.color.ARD_Buffet_color_dark_tangerine);
    }

    @Override
    public int getRecipeBackgroundPlaceHolder(Context context) {
        return DisplayHelper.isLargeScreen(context) ? R.drawable.fallback_tablet_full_screen : R.drawable.splash;
    }

    @Override
    public int getSecondaryColor(Context context) {
        return ContextCompat.getColor(context, R.color.ARD_Buffet_color_semi_dark_grey);
    }

    @Override
    public int getSplashBackground(Context context) {
        return DisplayHelper.isLargeScreen(context) ? R.drawable.splash_tablet : R.drawable.splash;
    }

    @Override
    public int getSplashLogo(Context context) {
        return DisplayHelper.isLargeScreen(context) ? R.drawable.splash_logo : R.drawable.splash;
    }

    @Override
    public int getSplashLogoBackground(Context context) {
        return R.drawable.splash_logo_bg;
    }

    @Override
    public int getTabSelectedIcon(String prefix) {
        // Builds the name from the prefix, so prefix "home" looks up tabicon_home_selected; a
        // missing drawable yields 0.
        return Application.getInstance().getResources().getIdentifier("tabicon_"+prefix+"_selected", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getTabUnselectedIcon(String prefix) {
        return Application.getInstance().getResources().getIdentifier("tabicon_"+prefix+"_unselected", "drawable", Application.getInstance().getPackageName());
    }

    @Override
    public int getVideoFallbackCover(Context context) {
        return DisplayHelper.isLargeScreen(context) ? R.drawable.fallback_tablet_detail_view : R.drawable.fallback_detail_view;
    }
}
