/*
 * Shows one numbered image per page in a row, joined by short horizontal bars, and marks one image
 * as selected. setup builds the views from drawables looked up by name and then selects the first
 * page. select moves the selected state from the current indicator to another. setup must run
 * before select, because select reads the list that setup creates.
 */
package com.pelrivo.library.widget;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.library.R;

import java.util.ArrayList;
import java.util.List;

public class HeaderPageIndicator extends LinearLayout {
	
	private Context           context;
	private List<ImageView>   indicators;
	/**
	 * Index into indicators of the image currently in the selected state.
	 */
	private int               currentPage;
	private static final int INDICATOR_SIZE = 20;
	
	public HeaderPageIndicator(Context context) {
		this(context, null);
	}
	
	public HeaderPageIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HeaderPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}
	
	public void select(int positon) {
		// Positions at or past the page count are ignored. The old indicator is cleared before the
		// new one is marked.
		if (positon < indicators.size()) {
			indicators.get(currentPage)
			          .setSelected(false);
			currentPage = positon;
			indicators.get(currentPage)
			          .setSelected(true);
		}
	}
	
	public void setup(int pages) {
		indicators = new ArrayList<>();
		currentPage = 0;
		
		// Page i uses drawables named number_<i+1>_active and number_<i+1>_inactive from the app's
		// own package, so three pages need six such resources.
		for (int i = 0; i < pages; i++) {
			StateListDrawable drawable = new StateListDrawable();
			// The selected state is added before the empty state set, because StateListDrawable
			// uses the first entry that matches and an empty set matches every state.
			drawable.addState(new int[] { android.R.attr.state_selected }, context.getResources()
			                                                                      .getDrawable(context.getResources()
			                                                                                          .getIdentifier("number_" + (i + 1) + "_active", "drawable", context.getPackageName())));
			drawable.addState(new int[] {}, context.getResources()
			                                       .getDrawable(context.getResources()
			                                                           .getIdentifier("number_" + (i + 1) + "_inactive", "drawable", context.getPackageName())));
			ImageView indicator = new ImageView(context);
			indicator.setImageDrawable(drawable);
			indicator.setLayoutParams(new LayoutParams(DisplayHelper.dpToPx(context, INDICATOR_SIZE), DisplayHelper.dpToPx(context, INDICATOR_SIZE)));
			indicators.add(indicator);
			addView(indicator);
			
			// Dividers go only between indicators: 3 pages give 3 images and 2 dividers.
			if (i < pages - 1) {
				View divider = new View(context);
				divider.setLayoutParams(new LayoutParams(DisplayHelper.dpToPx(context, 10), DisplayHelper.dpToPx(context, 2)));
				((LayoutParams) divider.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
				// Context.getColor exists from API 23; older versions read the color through
				// Resources.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					divider.setBackgroundColor(context.getColor(R.color.ARD_Buffet_color_platinum_1));
				}
				else {
					divider.setBackgroundColor(context.getResources()
					                                  .getColor(R.color.ARD_Buffet_color_platinum_1));
				}
				addView(divider);
			}
		}
		
		select(0);
	}
}
