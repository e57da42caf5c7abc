/*
 * Text view that loads a typeface from the app's assets, using a path given by the
 * textViewTypefacePath attribute. If the path is absent or empty, or the font cannot be loaded, it
 * keeps the inherited typeface and logs a warning instead of failing construction.
 */
package com.pelrivo.android.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pelrivo.android.library.util.Logger;

import com.pelrivo.android.library.R;
import androidx.appcompat.widget.AppCompatTextView;

import org.apache.commons.lang3.StringUtils;

public class TextView extends AppCompatTextView {

    private static final String TAG = TextView.class.getSimpleName();

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TextView);
        CharSequence public_typeface_path = attributes.getText(R.styleable.TextView_textViewTypefacePath);
        attributes.recycle();
        String typeface_path = public_typeface_path == null ? null : public_typeface_path.toString();
        // The font is applied only when StringUtils.isNotEmpty accepts the path. Otherwise the inherited typeface
        // stays.
        if (StringUtils.isNotEmpty(typeface_path)) {
            Typeface tf;
            try {
                // createFromAsset throws a RuntimeException when the asset cannot be read. The
                // exception is turned into null so that one warning path covers both that case and
                // a null result.
                tf = Typeface.createFromAsset(context.getAssets(), typeface_path);
            } catch (RuntimeException e) {
                tf = null;
            }
            if (tf == null) {
                Logger.warn(TAG, "typeface with path '" + public_typeface_path + "' can not be resolved.");
            } else {
                this.setTypeface(tf);
            }
        }
    }
}
