/*
 * Robolectric tests of the library's custom views. Each test builds one view with the attributes a
 * layout would set and gives it the input that a parent or user would, such as adding children,
 * selecting a tab, lifting a finger or dragging. It then checks the visible result: typeface,
 * child size, listener calls, scroll position or the system music volume. The tabHost helper
 * builds a host with one tab whose change listener records tab ids into a list the test reads.
 */
package com.pelrivo.android.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.pelrivo.android.library.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The android library's views, used from a layout as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LibraryWidgetsTest {

    private Activity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so every view gets a live Activity as its context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void textViewTakesTheFontNamedInItsLayout() {
        // No textViewTypefacePath attribute, so this view keeps its default typeface for
        // comparison.
        TextView plain = new TextView(activity, Robolectric.buildAttributeSet().build());
        TextView bold = new TextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textViewTypefacePath, "fonts/DejaVuSans-Bold.ttf").build());

        assertNotNull(bold.getTypeface());
        assertNotEquals(plain.getTypeface(), bold.getTypeface());
    }

    @Test
    public void tabWidgetMakesSquareTabsOfTheScreenWidth() {
        // With visibleTabs 4, each tab gets a quarter of the display width.
        ConfigurableTabWidget widget = new ConfigurableTabWidget(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.visibleTabs, "4").build());
        View tab = new View(activity);
        // 10 x 10 params that addView has to replace with the computed size.
        tab.setLayoutParams(new LinearLayout.LayoutParams(10, 10));

        widget.addView(tab);

        // Integer division: for example, a 1080 px wide display gives 270 for both width and
        // height.
        int expected = activity.getResources().getDisplayMetrics().widthPixels / 4;
        assertEquals(expected, tab.getLayoutParams().width);
        assertEquals(expected, tab.getLayoutParams().height);
    }

    @Test
    public void tabHostReportsATapOnTheCurrentTabOnlyWhenReclickable() {
        List<String> heard = new ArrayList<>();
        ConfigurableTabHost reclickable = tabHost(true, heard);
        ConfigurableTabHost plain = tabHost(false, heard);

        // The first tab added is the current one; a tap on it again:
        plain.setCurrentTab(0);
        // heard is shared by both hosts, so each count includes whatever either host has reported
        // up to then; selecting the plain host's current tab again reports nothing.
        assertEquals(0, heard.size());
        reclickable.setCurrentTab(0);
        // The reclickable host reports the already-current tab again, passing its tag.
        assertEquals(1, heard.size());
        assertEquals("home", heard.get(0));
    }

    @Test
    public void scrollViewSnapsToTheNearestGridItemAfterTheFingerLifts() {
        ConfigurableHorizontalScrollView scrollView = new ConfigurableHorizontalScrollView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.scrollMode, "1").build());
        View row = new View(activity);
        // 3000 px of content in a 1000 px wide view leaves 2000 px to scroll.
        row.setMinimumWidth(3000);
        scrollView.addView(row);
        activity.setContentView(scrollView);
        // Snap positions are multiples of 300.
        scrollView.setGridItemWidth(300);
        // -1 marks that onSnapped has not been called.
        final int[] snapped = {-1, -1};
        scrollView.setConfigurableHorizontalScrollViewListener(new ConfigurableHorizontalScrollView.ScrollListener() {
            @Override
            public void onSnapped(int x, int y, int pageNumber) {
                snapped[0] = x;
                snapped[1] = pageNumber;
            }

            @Override
            public void onScrolled(ConfigurableHorizontalScrollView view, int x, int y, int oldX, int oldY) {
            }
        });
        // Measuring and laying out give the child its width; without that,
        // HorizontalScrollView.scrollTo would clamp to a zero scroll range.
        scrollView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        scrollView.layout(0, 0, 1000, 100);

        // 460 lies between the items at 300 and 600 and is closer to 600 (140 px versus 160 px).
        scrollView.scrollTo(460, 0);
        long now = SystemClock.uptimeMillis();
        // Lifting the finger is what starts the snap; the 3 s idle lets the scroll animation run
        // to the end.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 460, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(600, scrollView.getScrollX());
        assertEquals(600, snapped[0]);
        // Page number 2 is 600 / 300.
        assertEquals(2, snapped[1]);
    }

    @Test
    public void volumeControlSetsTheMusicVolumeFromTheDrag() {
        VolumeControl control = new VolumeControl(activity, Robolectric.buildAttributeSet().build());
        AudioManager audio = (AudioManager) activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // fromUser is true, as a drag would report it.
        control.onProgressChanged(control, 50, true);

        // Half of the maximum, rounded up: for example, a max of 15 gives 8.
        assertEquals((int) Math.ceil(max * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    private ConfigurableTabHost tabHost(boolean reclickable, final List<String> heard) {
        // reclickable is passed as the string true or false, as a layout XML attribute would give
        // it.
        ConfigurableTabHost host = new ConfigurableTabHost(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.reclickable, String.valueOf(reclickable)).build());
        host.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                heard.add(tabId);
            }
        });
        // One tab tagged home; as the first tab added, it becomes the current one.
        host.addTab(host.newTabSpec("home").setIndicator("Start").setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(activity);
            }
        }));
        return host;
    }
}
