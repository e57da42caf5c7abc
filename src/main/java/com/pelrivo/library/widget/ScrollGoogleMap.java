/*
 * Map fragment that tells a listener when a finger goes down or up on the map. onCreateView lays a
 * transparent overlay over the map's own view. The overlay's dispatchTouchEvent calls the listener
 * and then hands the event on unchanged, so map gestures keep working.
 */
package com.pelrivo.library.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class ScrollGoogleMap extends SupportMapFragment {
    private OnTouchListener mListener;
    

    public interface OnTouchListener {
    	public abstract void onTouch();
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, parent, savedInstanceState);
        
        // Transparent overlay that reports touches on the map
        TouchableWrapper frameLayout = new TouchableWrapper(getActivity());
        // The overlay is added last at full size, so it sits on top and sees each touch before the
        // map view. The cast expects the superclass view to be a ViewGroup.
        frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        ((ViewGroup)layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return layout;
    }
    
    public void setListener(OnTouchListener listener) {
        mListener = listener;
    }
    
    public class TouchableWrapper extends FrameLayout {

        public TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
        	// mListener is called without a null check, so setListener must be called before the
        	// first touch. Moves and cancels are not reported.
        	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                mListener.onTouch();
                break;

            default:
                break;
        }

            // The empty overlay does not consume the event, so it continues to the map below.
            return super.dispatchTouchEvent(event);
        }
    }

}
