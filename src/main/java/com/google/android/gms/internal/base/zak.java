package com.google.android.gms.internal.base;

import android.graphics.drawable.Drawable;

import j.d.e;

/**
 * Type arguments are Object and Drawable; the constructor hands 10 to e.
 */
public final class zak extends e<Object, Drawable>
{
    public zak()
    {
        super(10);
    }
}
