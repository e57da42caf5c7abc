package de.zalmebex.ardbuffet.util;

import android.content.Context;

/**
 * Entry point that hands out the app's request manager.
 */
public final class GlideApp {

    public static GlideRequests with(Context context) {
        // The cast holds only while the returned request manager is a GlideRequests.
        return (GlideRequests) com.bumptech.glide.Glide.with(context);
    }
}
