package de.zalmebex.ardbuffet.util;

import android.graphics.Bitmap;

import k.a.a.i;
import k.a.a.p.m_2;
import k.a.a.p.o.h;
import k.a.a.p.q.c.k_2;

/**
 * Request options whose chained calls keep returning this type.
 */
public final class GlideOptions extends k.a.a.s.d {

    @Override
    public GlideOptions a(k.a.a.s.d other) {
        return (GlideOptions) super.a(other);
    }

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }

    @Override
    public GlideOptions e(Class<?> requestedClass) {
        return (GlideOptions) super.e(requestedClass);
    }

    @Override
    public GlideOptions g(h diskCacheStrategy) {
        return (GlideOptions) super.g(diskCacheStrategy);
    }

    @Override
    public GlideOptions i(k_2 downsampleStrategy) {
        return (GlideOptions) super.i(downsampleStrategy);
    }

    @Override
    public GlideOptions j(int resourceId) {
        return (GlideOptions) super.j(resourceId);
    }

    @Override
    public GlideOptions L() {
        // Returns this rather than the superclass result, so the chain stays on this instance.
        super.L();
        return this;
    }

    @Override
    public GlideOptions M() {
        return (GlideOptions) super.M();
    }

    @Override
    public GlideOptions N() {
        return (GlideOptions) super.N();
    }

    @Override
    public GlideOptions O() {
        return (GlideOptions) super.O();
    }

    @Override
    public GlideOptions P(m_2<Bitmap> transformation) {
        return (GlideOptions) super.P(transformation);
    }

    @Override
    public <T> GlideOptions R(Class<T> optionClass, m_2<T> transformation) {
        return (GlideOptions) super.R(optionClass, transformation);
    }

    @Override
    public GlideOptions S(int width, int height) {
        return (GlideOptions) super.S(width, height);
    }

    @Override
    public GlideOptions T(int resourceId) {
        return (GlideOptions) super.T(resourceId);
    }

    @Override
    public GlideOptions U(i priority) {
        return (GlideOptions) super.U(priority);
    }

    @Override
    public <T> GlideOptions W(k.a.a.p.i<T> option, T value) {
        return (GlideOptions) super.W(option, value);
    }

    @Override
    public GlideOptions X(k.a.a.p.h signature) {
        return (GlideOptions) super.X(signature);
    }

    @Override
    public GlideOptions Z(float sizeMultiplier) {
        return (GlideOptions) super.Z(sizeMultiplier);
    }

    @Override
    public GlideOptions a0(boolean skipMemoryCache) {
        return (GlideOptions) super.a0(skipMemoryCache);
    }

    @Override
    public GlideOptions b0(m_2<Bitmap> transformation) {
        return (GlideOptions) super.b0(transformation);
    }

    @Override
    public GlideOptions b() {
        return (GlideOptions) super.b();
    }

    /**
     * Wraps c(); GlideRequest.applyCloneOptions relies on it to turn cloning on.
     */
    public GlideOptions autoClone() {
        return (GlideOptions) super.c();
    }
}
