package com.pelrivo.android.library.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelrivo.android.library.util.Logger;

import k.d.a.a.i;
import k.e.a.a;

import p.a.a.b.b;

public class TextView extends a {

    private static final String TAG = TextView.class.getSimpleName();

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The typeface path comes from an asset-relative attribute. No attribute gives null.
        CharSequence public_typeface_path = context.obtainStyledAttributes(attrs, i.r).getText(i.s);
        String typeface_path = public_typeface_path == null ? null : public_typeface_path.toString();
        // The font is applied only when b.f accepts the path. Otherwise the inherited typeface
        // stays.
        if (b.f(typeface_path)) {
            Typeface tf = Typeface.createFromAsset(context.getAssets(), typeface_path);
            // A null result keeps the current typeface and only logs.
            if (tf == null) {
                Logger.warn(TAG, "typeface with path '" + public_typeface_path + "' can not be resolved.");
            } else {
                this.setTypeface(tf);
            }
        }
    }
}
