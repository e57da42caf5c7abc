/*
 * Edit text whose typeface always comes from the editTextTypefacePath attribute, loaded as a font
 * file from the app's assets. Both setTypeface overloads ignore the typeface passed in and re-read
 * that attribute, so callers cannot replace it. The style argument is still passed on.
 */
package com.pelrivo.library.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.pelrivo.android.library.util.Logger;
import com.pelrivo.library.R;

import platform.app.common.text.StringHelper;

public class KEditText extends AppCompatEditText {

    private static final String TAG = KEditText.class.getSimpleName();

    /**
     * Read by getStyleTypeFace. The one-argument constructor leaves it null, so in that case only
     * theme defaults can supply the path.
     */
    private AttributeSet attrs;

    public KEditText(Context context) {
        super(context);
        setTypeface(getStyleTypeFace());
    }

    private Typeface getStyleTypeFace(){
        final TypedArray a = getContext().obtainStyledAttributes(this.attrs, R.styleable.EditText);
        CharSequence typefacePath = a.getText(R.styleable.EditText_editTextTypefacePath);
        a.recycle();
        String name = typefacePath == null ? null : typefacePath.toString();
        // An empty or missing path yields null, which the setTypeface overrides pass on to the
        // superclass.
        if (StringHelper.isNotEmpty(name)) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), name);
            if (tf == null) {
                Logger.warn(TAG, "typeface with path '" + typefacePath + "' can not be resolved.");
            }
            return tf;
        }
        else
            return null;
    }

    public KEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        setTypeface(getStyleTypeFace());
    }

    public KEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        setTypeface(getStyleTypeFace());
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        super.setTypeface(getStyleTypeFace(), style);
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(getStyleTypeFace());
    }
}
