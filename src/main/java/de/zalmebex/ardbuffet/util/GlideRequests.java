package de.zalmebex.ardbuffet.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager that hands out {@link GlideRequest} builders and keeps its
 * default options as {@link GlideOptions}.
 */
public class GlideRequests extends RequestManager {

    public GlideRequests(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode requestManagerTreeNode, Context context) {
        super(glide, lifecycle, requestManagerTreeNode, context);
    }

    @Override
    protected synchronized void setRequestOptions(RequestOptions toSet) {
        // Options of another type are copied into new GlideOptions before they are stored.
        if (toSet instanceof GlideOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new GlideOptions().apply(toSet));
        }
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
        // Every builder made through this method is a GlideRequest; the casts in asBitmap(), asDrawable() and
        // load() depend on that.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    @Override
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    @Override
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    @Override
    public GlideRequest<Drawable> load(String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }
}
