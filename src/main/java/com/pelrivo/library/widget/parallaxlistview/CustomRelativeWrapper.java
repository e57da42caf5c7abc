package com.pelrivo.library.widget.parallaxlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

/**
 * Holds the parallax header in a list. The header content is shifted down while the list scrolls,
 * so the wrapper leaves out the bottom clipY pixels when drawing; the shifted content then never
 * covers the list rows below the header.
 */
public class CustomRelativeWrapper extends RelativeLayout {

    private int clipY = 0;

    public CustomRelativeWrapper(Context context) {
        super(context);
        setId(Utils.generateId());
    }

    /**
     * @param clipY pixels at the bottom of the wrapper that are not drawn
     */
    public void setClipY(int clipY) {
        this.clipY = Math.max(0, clipY);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), Math.max(0, getHeight() - clipY));
        super.dispatchDraw(canvas);
        canvas.restore();
    }
}
