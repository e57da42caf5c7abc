package com.pelrivo.library.listener;

import android.view.View;

/**
 * Receives the taps and long presses that {@link RecyclerTouchListener} detects on the rows of a
 * RecyclerView.
 */
public interface RecyclerOnItemClick {

    /**
     * Called after a tap on a row.
     *
     * @param view     the row view under the tap
     * @param position the adapter position of the row
     */
    void onRecyclerItemClick(View view, int position);

    /**
     * Called after a long press on a row.
     *
     * @param view     the row view under the press
     * @param position the adapter position of the row
     * @return true if the long press was consumed
     */
    boolean onRecyclerItemLongClick(View view, int position);
}
