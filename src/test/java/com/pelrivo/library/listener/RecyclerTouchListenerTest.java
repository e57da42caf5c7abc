/*
 * Checks that RecyclerTouchListener turns a touch on a RecyclerView into an item click with the
 * right row and view. A plain activity hosts a hand-built list of five rows, 100 pixels each,
 * measured and laid out at 400 by 1000 pixels. A down and an up event are sent at the same point,
 * and the callback must report the row under that point and its adapter position.
 */
package com.pelrivo.library.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home list's tap path (J11): a tap on a row reaches RecyclerOnItemClick with its position. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclerTouchListenerTest {

    @Test
    public void tapOnARowReportsThatRowAndItsAdapterPosition() {
        // A bare Activity under the plain Application keeps the app's own startup out of this
        // test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Five rows of 100 pixels each cover y 0 to 500, so every row is on screen.
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            @Override
            public int getItemCount() {
                return 5;
            }
        });
        activity.setContentView(recyclerView);
        // Measured and laid out by hand so the rows have positions before any touch is sent;
        // without it findChildViewUnder has nothing to hit.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 400, 1000);

        // One-element arrays let the anonymous listener write results that the test reads
        // afterwards.
        final int[] clicked = {-1};
        final View[] clickedView = {null};
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(activity, recyclerView, new RecyclerOnItemClick() {
            @Override
            public void onRecyclerItemClick(View view, int position) {
                clicked[0] = position;
                clickedView[0] = view;
            }

            @Override
            public boolean onRecyclerItemLongClick(View view, int position) {
                // Returning false leaves a long press unhandled; this test sends only a short tap.
                return false;
            }
        }));

        // A tap in the middle of the third row (y 200..300).
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 250, 0));
        // The up comes 50 ms after the down at the same point, short enough to count as a tap.
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 250, 0));

        // y 250 divided by the row height of 100 gives row 2, the third row.
        assertEquals(2, clicked[0]);
        // The reported view must be the very child under the touch point, not only one with the
        // same position.
        assertSame(recyclerView.findChildViewUnder(50, 250), clickedView[0]);
    }
}
