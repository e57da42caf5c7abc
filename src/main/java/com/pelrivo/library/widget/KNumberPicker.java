package com.pelrivo.library.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * NumberPicker whose number text can be given a typeface. The typeface goes to the picker's text
 * field, also to one added after setTypeface.
 */
public class KNumberPicker extends NumberPicker {

    private Typeface typeface;

    public KNumberPicker(Context context) {
        super(context);
    }

    public KNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the typeface of the shown numbers.
     */
    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
        for (int i = 0; i < getChildCount(); i++) {
            applyTypeface(getChildAt(i));
        }
        invalidate();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        applyTypeface(child);
    }

    private void applyTypeface(View child) {
        if (typeface != null && child instanceof EditText) {
            ((EditText) child).setTypeface(typeface);
        }
    }
}
