/*
 * Feeds a list of home screen objects to a RecyclerView, using a large recipe holder for
 * full-screen items and a plain holder for the rest. Each bind sizes the row: full-screen items
 * match the parent's height, and others get a 16:9 height based on the screen width, or on
 * two-thirds of it on large screens. It also gives the home grid layout manager a fixed full span
 * of 5 and each item's own span.
 */
package com.pelrivo.library.widget.util;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.listitem.ListItemType;
import com.pelrivo.library.widget.layout.HomeGridLayoutManager;
import com.pelrivo.library.widget.viewHolder.HomeViewHolder;
import com.pelrivo.library.widget.viewHolder.RecipeBigViewHolder;

import java.util.List;

public class HomeAdapter extends RecyclerView.Adapter<HomeViewHolder> implements HomeGridLayoutManager.SpanManager {
    private static final String TAG = HomeAdapter.class.getSimpleName();

    private final LayoutInflater inflater;
    /**
     * Held by reference, so the caller's list is the adapter's data.
     */
    private List<HomeObject> listItems;


    // Constructor of the class
    public HomeAdapter(List<HomeObject> listItems, LayoutInflater inflater) {
        this.listItems = listItems;
        this.inflater = inflater;
    }
    // get the size of the list
    @Override
    public int getItemCount() {
        return listItems.size();
    }


    @Override
    public int getItemViewType(int position) {
        // 0 for full screen items, 1 for all others
        int rowViewID = listItems.get(position).isFullScreen() ? 0 : 1;
        return rowViewID;
    }




    // attach the XML file to the code
    @SuppressLint("InflateParams")
    @Override
    public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        HomeViewHolder viewHolder;
        Log.v(TAG, "onCreateViewHolder");

        // getItemViewType returns 0 for full-screen items, so this branch relies on FULL_SCREEN's
        // ordinal being 0.
        if (viewType == ListItemType.HOME_GRID.FULL_SCREEN.ordinal()) {
            // Inflated without a parent, so the row's size comes from the params set in
            // onBindViewHolder.
            View rowView = inflater.inflate(R.layout.griditem_home_recipe_big, null);
            viewHolder = new RecipeBigViewHolder(rowView);

        } else {
            View rowView = inflater.inflate(R.layout.griditem_home_big, null);
            viewHolder = new HomeViewHolder(rowView);

        }

        return viewHolder;
    }




    // size the item view and bind the item to the holder
    @Override
    public void onBindViewHolder(HomeViewHolder holder, int position) {
        Log.v(TAG, "onBindViewHolder");
        // E.g. a 1080 px wide phone gives 1080 * 9 / 16 = 607 px, with the fraction dropped.
        int height = listItems.get(position).isFullScreen() ? ViewGroup.LayoutParams.MATCH_PARENT : getFullWidth() * 9 / 16;
        LinearLayout.LayoutParams lfParmams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,height);
        // Params are replaced on every bind, so a recycled view does not keep an earlier height.
        holder.itemView.setLayoutParams(lfParmams);
        holder.setObject(listItems.get(position));
    }

    private int getFullWidth() {

        // Uses the whole screen width from the system resources rather than the RecyclerView's
        // width; dividing before multiplying truncates, e.g. 1000 px gives 1000 / 3 * 2 = 666.
        if (DisplayHelper.isLargeScreen(inflater.getContext())) {
            return Resources.getSystem().getDisplayMetrics().widthPixels / 3 * 2;
        } else {
            return Resources.getSystem().getDisplayMetrics().widthPixels;
        }
    }

    @Override
    public int getFullSpan() {
        return 5;
    }

    @Override
    public int getItemSpan(int position) {
        return listItems.get(position).getSpan();
    }
}
