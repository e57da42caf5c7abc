/*
 * Fills a ListView in a set-up activity from two rows, each giving its own view, view type and
 * clickability. Measuring and laying out the list makes the ListView ask the adapter for each
 * row's view. The resulting children and the adapter's answers then show that the adapter passes
 * each question on to the row at that position.
 */
package listkit.ui.list.base.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.item.ListItem;

/** A list of rows that draw themselves, shown in a ListView as the screens do. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ListItemAdapterTest {

    /**
     * Minimal row: shows its text in a TextView and reports the fixed type and enabled flag it was
     * built with.
     */
    private static class Row implements ListItem {
        private final Activity activity;
        private final String text;
        private final int viewType;
        private final boolean enabled;

        Row(Activity activity, String text, int viewType, boolean enabled) {
            this.activity = activity;
            this.text = text;
            this.viewType = viewType;
            this.enabled = enabled;
        }

        @Override
        public View getView(View convertView, int position) {
            // Reuses a recycled TextView when the list offers one, so scrolling does not create a
            // new view for every row.
            TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            view.setText(text);
            return view;
        }

        @Override
        public int getViewType() {
            return viewType;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }

    @Test
    public void rowsDrawThemselvesAndDecideTypeAndClickability() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ListItem> rows = new ArrayList<>();
        rows.add(new Row(activity, "Zutaten", 1, false));
        rows.add(new Row(activity, "Mehl", 0, true));
        // The leading 2 matches the two distinct view types the rows report, 1 and 0.
        ListItemAdapter adapter = new ListItemAdapter(2, rows);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // Exact 480 by 800 specs give the list a fixed size without a window pass, and 800 is tall
        // enough for both rows to get child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        assertEquals(2, list.getChildCount());
        assertEquals("Zutaten", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Mehl", ((TextView) list.getChildAt(1)).getText().toString());
        // Row 0 reports type 1, so this shows the adapter hands back the row's own type rather
        // than the position.
        assertEquals(1, adapter.getItemViewType(0));
        assertFalse(adapter.isEnabled(0));
        assertTrue(adapter.isEnabled(1));
    }
}
