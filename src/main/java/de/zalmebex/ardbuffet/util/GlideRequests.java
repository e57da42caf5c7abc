package de.zalmebex.ardbuffet.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.h;

import k.a.a.l_2;

/**
 * Request manager that hands out {@link GlideRequest} builders and keeps its
 * default options as {@link GlideOptions}.
 */
public class GlideRequests extends l_2 {

    public GlideRequests(k.a.a.e glide, h lifecycle, com.bumptech.glide.manager.l_2 requestManagerTreeNode) {
        super(glide, lifecycle, requestManagerTreeNode);
    }

    @Override
    protected void s(k.a.a.s.d toSet) {
        // Options of another type are copied into new GlideOptions before they are stored.
        if (toSet instanceof GlideOptions) {
            super.s(toSet);
        } else {
            super.s(new GlideOptions().a(toSet));
        }
    }

    @Override
    public <ResourceType> GlideRequest<ResourceType> i(Class<ResourceType> resourceClass) {
        // Every builder made through this method is a GlideRequest; the casts in j(), k() and
        // load() depend on that.
        return new GlideRequest<>(a, this, resourceClass);
    }

    @Override
    public GlideRequest<Bitmap> j() {
        return (GlideRequest<Bitmap>) super.j();
    }

    @Override
    public GlideRequest<Drawable> k() {
        return (GlideRequest<Drawable>) super.k();
    }

    public GlideRequest<Drawable> load(Object model) {
        return (GlideRequest<Drawable>) super.n(model);
    }
}
