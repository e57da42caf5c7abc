/*
 * Re-declares the chainable request option setters so each returns GlideOptions, letting a chain
 * such as placeholder(...).error(...).centerCrop() keep the subtype throughout. Each override only
 * delegates to the base method and casts its result, adding no behavior of its own. GlideRequests
 * wraps any other default options in this type, so these casts see GlideOptions instances.
 */
package de.zalmebex.ardbuffet.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideOptions extends com.bumptech.glide.request.RequestOptions {

    /**
     * Merges the other options into these; the cast holds because the base method returns this
     * object or a copy of the same runtime class.
     */
    @Override
    public GlideOptions apply(BaseRequestOptions<?> other) {
        return (GlideOptions) super.apply(other);
    }

    @Override
    public GlideOptions clone() {
        // Object.clone keeps the runtime class, so the copy is a GlideOptions and the cast holds.
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions decode(Class<?> requestedClass) {
        return (GlideOptions) super.decode(requestedClass);
    }

    @Override
    public GlideOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (GlideOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public GlideOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (GlideOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    /**
     * Locks the options through the base method but returns this directly, so no cast is needed.
     */
    @Override
    public GlideOptions lock() {
        super.lock();
        return this;
    }

    @Override
    public GlideOptions optionalCenterCrop() {
        return (GlideOptions) super.optionalCenterCrop();
    }

    @Override
    public GlideOptions optionalCenterInside() {
        return (GlideOptions) super.optionalCenterInside();
    }

    @Override
    public GlideOptions optionalFitCenter() {
        return (GlideOptions) super.optionalFitCenter();
    }

    @Override
    public GlideOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.optionalTransform(transformation);
    }

    /**
     * Limits the transformation to resources of optionClass; the type parameter ties the class and
     * the transformation together.
     */
    @Override
    public <T> GlideOptions optionalTransform(Class<T> optionClass, Transformation<T> transformation) {
        return (GlideOptions) super.optionalTransform(optionClass, transformation);
    }

    /**
     * Fixes the target size in pixels for the load instead of taking it from the view.
     */
    @Override
    public GlideOptions override(int width, int height) {
        return (GlideOptions) super.override(width, height);
    }

    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @Override
    public GlideOptions priority(Priority priority) {
        return (GlideOptions) super.priority(priority);
    }

    @Override
    public <T> GlideOptions set(com.bumptech.glide.load.Option<T> option, T value) {
        return (GlideOptions) super.set(option, value);
    }

    @Override
    public GlideOptions signature(com.bumptech.glide.load.Key signature) {
        return (GlideOptions) super.signature(signature);
    }

    /**
     * Scales the loaded size by this factor; Glide accepts values from 0 to 1.
     */
    @Override
    public GlideOptions sizeMultiplier(float sizeMultiplier) {
        return (GlideOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public GlideOptions skipMemoryCache(boolean skipMemoryCache) {
        return (GlideOptions) super.skipMemoryCache(skipMemoryCache);
    }

    @Override
    public GlideOptions transform(Transformation<Bitmap> transformation) {
        return (GlideOptions) super.transform(transformation);
    }

    /**
     * After this call, later setters change a copy instead of these options.
     */
    @Override
    public GlideOptions autoClone() {
        return (GlideOptions) super.autoClone();
    }

    /**
     * Wraps centerCrop() (it stood here as a second autoClone calling c(), which is centerCrop);
     * GlideRequest.applyCloneOptions relies on it.
     */
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }
}
