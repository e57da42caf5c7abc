package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import androidx.collection.LruCache;

/**
 * Type arguments are Object and Drawable; the constructor hands 10 to LruCache.
 */
public final class zak extends LruCache<Object, Drawable>
{
    public zak()
    {
        super(10);
    }
}
