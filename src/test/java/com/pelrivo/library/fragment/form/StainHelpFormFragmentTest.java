/*
 * Drives the stain-help form from the drawer against the stub server, one page at a time. The
 * helpers read the choices of a page straight from its list adapter, and AppUser taps a row to
 * move the form to the next page. After source, material and colour, page 3 lists the aids. The
 * test then goes back one page, picks another colour and checks that the aids change. OK ends on
 * Home. The server is started once for the class and stopped after its last test.
 */
package com.pelrivo.library.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.recipe.AppUser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import server.StubServer;

/** J26 stain help from the drawer: source, material, colour, then the aids. */
@RunWith(RobolectricTestRunner.class)
public class StainHelpFormFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // The stub server has to be running before any test launches the app, because launch waits
        // for every content feed to arrive from it.
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    /**
     * Requires that page index already has a view; each page keeps its own list under the same id,
     * so the page index picks which one is read.
     */
    private static ListView page(StainHelpFormFragment form, int index) {
        return form.getPage(index).getView().findViewById(R.id.stain_help_form_page_list);
    }

    /**
     * Reads every row through the adapter, not only those laid out, so the list compares in full
     * whatever the screen height.
     */
    private static List<String> choices(StainHelpFormFragment form, int index) {
        return AppUser.rows(page(form, index), R.id.listitem_stain_help_text);
    }

    @Test
    public void sourceMaterialAndColourLeadToTheirAids() throws Exception {
        MainActivity activity = AppUser.launch();
        StainHelpFormFragment form = (StainHelpFormFragment) AppUser.tap(activity, R.id.drawer_item_stain_help);

        assertEquals(Arrays.asList("Fett", "Kaffee", "Rotwein"), choices(form, 0));
        // Row 2 of page 0 is the third source shown above; the form then shows its materials on
        // page 1.
        AppUser.tapRow(page(form, 0), 2);
        assertEquals(Arrays.asList("Baumwolle", "Teppich", "Wolle"), choices(form, 1));
        AppUser.tapRow(page(form, 1), 0);
        assertEquals(Arrays.asList("Bunt", "Weiß"), choices(form, 2));
        AppUser.tapRow(page(form, 2), 1);
        // Three picks move the form from index 0 to index 3, the page of aids.
        assertEquals(3, form.getCurrentPageIndex());
        // The aid rows use a text id of their own, not the choice rows' id.
        assertEquals(Arrays.asList("Sofort mit Salz bestreuen und einwirken lassen.", "Mit kaltem Wasser ausspülen.",
                "Mit Sauerstoffbleiche bei 60 °C waschen."), AppUser.rows(page(form, 3), R.id.listitem_stain_help_retult_text));

        // Back one page and another colour: the aid for any material and colour of that source.
        AppUser.tap(activity, R.id.form_back_btn);
        // Back moves just one page, to the colours, and keeps the earlier picks of source and
        // material.
        assertEquals(2, form.getCurrentPageIndex());
        // Picking row 0 instead of row 1 swaps page 3 to the aids for that colour.
        AppUser.tapRow(page(form, 2), 0);
        assertEquals(Arrays.asList("Mit Mineralwasser betupfen.", "Gallseife auftragen."),
                AppUser.rows(page(form, 3), R.id.listitem_stain_help_retult_text));

        AppUser.tap(activity, R.id.form_ok_btn);
        // OK closes the whole form rather than moving on a page.
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
    }
}
