/*
 * Lets a caller's SpanManager decide a GridLayoutManager's column count and the width of each
 * item: the full span becomes the grid's span count, and each position's span is asked of it on
 * demand.
 */
package com.pelrivo.library.widget.layout;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public class HomeGridLayoutManager extends GridLayoutManager{

    public interface SpanManager {
        int getFullSpan();
        int getItemSpan(int position);
    }

    public HomeGridLayoutManager(Context context, final SpanManager spanManager){
        super(context, spanManager.getFullSpan());
        final SpanManager spans = spanManager;
        // Each lookup is handed straight to getItemSpan, so the values it returns are not cached
        // or checked here and should stay between 1 and getFullSpan().
        this.setSpanSizeLookup(new SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return spans.getItemSpan(position);
            }
        });
    }
}
