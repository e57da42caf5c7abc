/*
 * Forwards Glide's setup hooks (builder options, component registration and the manifest-parsing
 * switch) to a single GlideModuleImpl instance, leaving the app module in charge of each. It also
 * supplies a request-manager factory that Glide calls whenever it needs a manager for a lifecycle,
 * and it excludes no module classes.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import de.zalmebex.ardbuffet.util.GlideModuleImpl;
import de.zalmebex.ardbuffet.util.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor generates for the app's GlideModuleImpl (Glide finds this class
 * by name): it applies the app's module and makes every request manager a GlideRequests, which
 * GlideApp.with casts to.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private static final String TAG = "GeneratedAppGlideModule";

    private final GlideModuleImpl appGlideModule;

    GeneratedAppGlideModuleImpl(Context context) {
        // The module is created once here, and every delegating method below uses this same
        // instance.
        appGlideModule = new GlideModuleImpl();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // The app module's answer decides whether Glide also loads modules declared in the
        // manifest.
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        // An empty set means Glide excludes no module class.
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Each call returns a new factory object that keeps no state of its own.
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
                                        @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
                // Glide's arguments are passed through unchanged, so each request manager it
                // builds is a GlideRequests.
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
