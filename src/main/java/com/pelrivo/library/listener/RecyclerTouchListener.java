/*
 * Turns raw touches on a RecyclerView into item tap and long-press callbacks on a
 * RecyclerOnItemClick. A GestureDetector built in the constructor classifies each event. A
 * completed single tap makes onInterceptTouchEvent report the item under the finger and consume
 * the event. A long press is reported from the detector's own callback instead.
 */
package com.pelrivo.library.listener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerOnItemClick clickListener;


    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final RecyclerOnItemClick clickListener) {
        this.clickListener = clickListener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The long-press callback receives only the event, so the item is found again from
                // the press coordinates.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clickListener != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    clickListener.onRecyclerItemLongClick(child, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of short-circuit order, the detector is fed only when a listener is set, so a
        // null listener disables both taps and long presses. Otherwise it sees every event, even
        // over empty space, so it can track the whole gesture. onSingleTapUp returning true is
        // what makes it report true on the tap's up event. Items whose root view is a Button get
        // no click.
        if (clickListener != null && gestureDetector.onTouchEvent(e) && child != null && !(child instanceof Button)) {
            RecyclerView.ViewHolder holder = rv.getChildViewHolder(child);
            clickListener.onRecyclerItemClick(child, holder.getAdapterPosition());
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
