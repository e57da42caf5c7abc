/*
 * Launches the app, opens the imprint through the drawer button and checks the header title. It
 * also checks that the body contains the server's imprint sentence and carries exactly one
 * URLSpan, whose target is a mailto address. The stub server runs once for the whole class.
 */
package com.pelrivo.library.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/** J17 imprint: the drawer entry shows the server's Text "imprint" with its links. */
@RunWith(RobolectricTestRunner.class)
public class ImprintFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Test
    public void drawerEntryShowsTheImprintWithItsLink() throws Exception {
        MainActivity activity = AppStart.launch();
        activity.findViewById(R.id.drawer_button_imprint).performClick();
        // Lets the fragment transaction from the drawer click commit before the current fragment
        // is cast to ImprintFragment.
        AppStart.idle();
        ImprintFragment imprint = (ImprintFragment) activity.getCurrentFragment();

        assertEquals("Impressum", ((TextView) imprint.getView().findViewById(R.id.imprint_header_title)).getText().toString());
        TextView text = imprint.getView().findViewById(R.id.imprint_text);
        assertTrue(text.getText().toString().contains("Stub-Server für die Entwicklung."));
        // The cast to Spanned fails unless the body was set as styled text. getSpans from 0 to the
        // text length collects every URLSpan in the body.
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        assertEquals("mailto:info@example.org", links[0].getURL());
    }
}
