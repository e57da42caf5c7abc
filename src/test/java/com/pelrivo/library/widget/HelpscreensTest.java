/*
 * Builds a Helpscreens view by hand with a ViewPager and skip and next buttons under the ids the
 * widget looks up. It then loads the pages from helpscreens.properties and walks through them. The
 * first round opens with open(false), checks both page texts, moves on with next and closes by
 * tapping the last page. The second round opens with open(true) and closes with skip, and the
 * listener counts both closes.
 */
package com.pelrivo.library.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.pelrivo.library.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The help layer over a screen: pages from assets/helpscreens.properties, next and skip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HelpscreensTest {

    @Test
    public void showsThePagesOfThePropertiesAndClosesOnTheLastPageOrSkip() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Helpscreens help = new Helpscreens(activity);
        ViewPager pager = new ViewPager(activity);
        // The pager and the buttons carry the widget's own ids and are added before setup(), which
        // expects to find them inside the view.
        pager.setId(R.id.widget_helpscreens_pager);
        help.addView(pager);
        Button skip = button(activity, help, R.id.widget_helpscreens_skip);
        Button next = button(activity, help, R.id.widget_helpscreens_next);
        activity.setContentView(help);
        final int[] closed = {0};

        help.setup(activity, "helpscreens.properties", new Helpscreens.OnHelpScreenClosedListener() {
            @Override
            public void onHelpscreenClose() {
                closed[0]++;
            }
        });
        help.open(false);
        // Idling lets the pager attach its page fragments and create their views before the test
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(help.isOpen());
        // After open(false) the skip button reads "Überspringen"; after open(true) it reads
        // "Schließen".
        assertEquals("Überspringen", skip.getText().toString());
        assertEquals(2, pager.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        // The page texts are collected and checked with contains(), so the order of the fragment
        // list does not matter.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            texts.add(((TextView) page.getView().findViewById(R.id.helpscreen_text_0)).getText().toString());
        }
        assertTrue(texts.contains(activity.getString(R.string.helpscreen_0_0)));
        assertTrue(texts.contains(activity.getString(R.string.helpscreen_1_0)));

        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        // On the last page the skip button is hidden.
        assertEquals(View.GONE, skip.getVisibility());
        // A tap on the last page closes the help.
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            TextView text = page.getView().findViewById(R.id.helpscreen_text_0);
            // The page is found by its text, and the click goes to the first child of its root
            // view.
            if (text.getText().toString().equals(activity.getString(R.string.helpscreen_1_0))) {
                ((ViewGroup) page.getView()).getChildAt(0).performClick();
            }
        }
        assertFalse(help.isOpen());

        help.open(true);
        // open(true) starts again on page 0.
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Schließen", skip.getText().toString());
        skip.performClick();
        assertFalse(help.isOpen());
        // Two closes were counted: the tap on the last page and the skip.
        assertEquals(2, closed[0]);
    }

    /**
     * Adds a bare Button with the given id inside the help view, so the widget finds it by that
     * id.
     */
    private static Button button(FragmentActivity activity, Helpscreens help, int id) {
        Button button = new Button(activity);
        button.setId(id);
        help.addView(button);
        return button;
    }
}
