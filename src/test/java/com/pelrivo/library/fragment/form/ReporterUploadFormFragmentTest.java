/*
 * Fills the reporter upload form through the full app, from the home list, a recipe screen or a
 * deep link, and checks what reaches the stub server. The static helpers are used in one order.
 * start sets the user-type preference, grants storage access, clears the picker's static instance
 * and opens a home item. pickPhoto, type and next fill the pages. send accepts the terms and
 * presses Send, and runUploadService runs the upload service from the intent that press started.
 * Results are read back through the server's upload list and the stored file's URL. The stub
 * server runs once for the whole class.
 */
package com.pelrivo.library.fragment.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.fragment.recipe.AppUser;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.fragment.form.pages.ReporterUploadFormPage;
import com.pelrivo.library.fragment.recipe.RecipeFragment;
import com.pelrivo.library.listitem.UploadFilterCheckboxListitem;

import net.gotev.uploadservice.UploadService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Scanner;

import javax.imageio.ImageIO;

import server.StubServer;

/**
 * The upload forms as a user fills them: J38 a tip (Home "location-upload", 6 pages, media through
 * the picker, place from the map picker by GPS, multipart upload with progress and result, Stop cancels)
 * and J39 recipe media (recipe screen's upload button, 4 pages).
 */
@RunWith(RobolectricTestRunner.class)
public class ReporterUploadFormFragmentTest {

    /** Home positions for user type 1 (every item shown). */
    private static final int HOME_RECIPE = 0;
    private static final int HOME_LOCATION_UPLOAD = 8;

    @BeforeClass
    public static void startServer() throws Exception {
        AppStart.startServer();
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    private static String uploads() throws Exception {
        // Reads the whole body of the stub server's upload list: the delimiter \A matches only at
        // the start of input, so next() returns the stream as one token; an empty body would make
        // next() throw.
        try (InputStream in = new URL("http://127.0.0.1:" + StubServer.DEFAULT_PORT + "/upload/list").openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static android.app.Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(android.app.Dialog dialog) {
        // Handles both AppCompat and framework alert dialogs by checking the class before finding
        // the positive button; any other dialog type fails with a ClassCastException.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        // Idling afterwards lets the click's handlers, and any dialog they open, run before the
        // caller looks again.
        AppStart.idle();
    }

    private static MainActivity start(int homePosition) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // User type "1" makes every home item appear, so the fixed positions above hold.
        PreferencesHelper.set(app, "app_user_typs", "1");
        // Storage read permission is granted up front for picking the photo from the gallery.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The picker is a process-wide singleton: a new app start has none yet.
        java.lang.reflect.Field picker = ReporterPickLocationFragment.class.getDeclaredField("instance");
        picker.setAccessible(true);
        picker.set(null, null);
        MainActivity activity = AppStart.launch();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, homePosition);
        AppStart.idle();
        return activity;
    }

    /** Picks a landscape photo through the gallery picker, as the media button offers it. */
    private static void pickPhoto(MainActivity activity, ReporterUploadFormPage media) throws Exception {
        // A 64 by 32 image is wider than tall, so it is landscape; it is written to the external
        // cache dir so a file URI can point at it.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "ausblick.png");
        ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "png", photo);
        media.getView().findViewById(R.id.upload_form_select_media).performClick();
        confirm(latestDialog()); // the landscape notice
        // After the notice, a list dialog offers the sources; it is read as an AppCompat dialog.
        ListView options = ((androidx.appcompat.app.AlertDialog) latestDialog()).getListView();
        options.performItemClick(null, 2, 2); // gallery
        // Robolectric only records the started gallery intent; feeding back RESULT_OK with the
        // file's URI stands in for the user's choice.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The selected file is handled asynchronously, so the test waits until the page reports a
        // photo.
        AppStart.waitFor(() -> media.getSelectedFileType() == ReporterUploadFormPage.SelectedFileType.Photo);
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) page.getView().findViewById(id)).setText(text);
    }

    private static void next(ReporterUploadFormFragment form) {
        form.getView().findViewById(R.id.form_next_btn).performClick();
        AppStart.idle();
    }

    /** Accepts the terms on the send page and presses Send: the upload service is asked to run. */
    private static Intent send(ReporterUploadFormFragment form, int page) {
        View sendPage = form.getPage(page).getView();
        // On a second send from the same page the box is already selected, so the disabled-button
        // check runs only the first time.
        if (!sendPage.findViewById(R.id.upload_form_send_accept_terms_box).isSelected()) {
            // No sending before the terms are accepted.
            assertFalse(sendPage.findViewById(R.id.upload_form_send_button).isEnabled());
            sendPage.findViewById(R.id.upload_form_send_accept_terms_box).performClick();
        }
        assertTrue(sendPage.findViewById(R.id.upload_form_send_button).isEnabled());
        sendPage.findViewById(R.id.upload_form_send_button).performClick();
        // Pressing Send starts the upload service through an intent, which Robolectric records
        // instead of running; it is returned for runUploadService.
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    private static UploadService runUploadService(Intent start) {
        // create and startCommand run the service's lifecycle by hand with the recorded intent;
        // flags 0 and start id 1 are plain values for a single start.
        return Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1).get();
    }

    private static ReporterPickLocationFragment openPicker(ReporterUploadFormFragment form) throws Exception {
        // Tapping the city field opens the picker as a child fragment tagged "PickLocation".
        form.getPage(0).getView().findViewById(R.id.upload_form_city).performClick();
        AppStart.idle();
        ReporterPickLocationFragment picker = (ReporterPickLocationFragment) form.getChildFragmentManager().findFragmentByTag("PickLocation");
        SupportMapFragment mapFragment = (SupportMapFragment) picker.getChildFragmentManager().findFragmentById(R.id.map);
        final GoogleMap[] map = {null};
        mapFragment.getMapAsync(googleMap -> map[0] = googleMap);
        // The map exists only after its async callback, so the test waits for it before the picker
        // is used.
        AppStart.waitFor(() -> map[0] != null);
        return picker;
    }

    @Test
    public void placeSearchedInThePickerFillsTheTipForm() throws Exception {
        ReporterUploadFormFragment form = (ReporterUploadFormFragment) start(HOME_LOCATION_UPLOAD).getCurrentFragment();
        ReporterPickLocationFragment picker = openPicker(form);
        // The device's geocoder (DeviceGeocoder) looks the typed name up in the stub server's places.
        EditText search = picker.getView().findViewById(R.id.et_search_fragment_map);
        ListView results = picker.getView().findViewById(R.id.lv_fragment_map);
        search.setText("Atlantis");
        // The results adapter is set only after the first lookup; "Atlantis" is expected to match
        // no place and "Esslingen" exactly one, whose full name fills the search field once
        // clicked.
        AppStart.waitFor(() -> results.getAdapter() != null);
        assertEquals(0, results.getAdapter().getCount());
        search.setText("Esslingen");
        AppStart.waitFor(() -> results.getAdapter().getCount() > 0);
        assertEquals(1, results.getAdapter().getCount());
        results.performItemClick(null, 0, 0);
        AppStart.waitFor(() -> "Esslingen am Neckar".equals(search.getText().toString()));
        picker.getView().findViewById(R.id.btn_ok_fragment_map).performClick();
        AppStart.idle();
        ReporterUploadFormPage media = (ReporterUploadFormPage) form.getPage(0);
        assertEquals("Esslingen am Neckar", ((EditText) media.getView().findViewById(R.id.upload_form_city)).getText().toString());
    }

    @Test
    public void tipUploadWithPickedPhotoPlaceAndAllPagesReachesTheServer() throws Exception {
        MainActivity activity = start(HOME_LOCATION_UPLOAD);
        ReporterUploadFormFragment form = (ReporterUploadFormFragment) activity.getCurrentFragment();
        // A tip form has six pages; the recipe form later has four.
        assertEquals(6, form.getPageCount());

        // Page 1: photo, place from the map picker, subject.
        ReporterUploadFormPage media = (ReporterUploadFormPage) form.getPage(0);
        pickPhoto(activity, media);
        // The place from the phone's position (GPS button); reverse geocoding names it.
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a GPS position of 48.7406, 9.3108 is simulated before
        // opening the picker, so its GPS button finds it; the latitude shows up again as "lat" in
        // the upload.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.7406);
        fix.setLongitude(9.3108);
        fix.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(fix);
        ReporterPickLocationFragment picker = openPicker(form);
        picker.getView().findViewById(R.id.btn_gps).performClick();
        EditText search = picker.getView().findViewById(R.id.et_search_fragment_map);
        AppStart.waitFor(() -> "Esslingen am Neckar".equals(search.getText().toString()));
        picker.getView().findViewById(R.id.btn_ok_fragment_map).performClick();
        AppStart.idle();
        assertEquals("Esslingen am Neckar", ((EditText) media.getView().findViewById(R.id.upload_form_city)).getText().toString());

        // Next with the subject left empty only tells what is missing.
        next(form);
        // With the subject empty, next stays on page 0 and the dialog names the missing subject;
        // it is confirmed before typing one.
        assertEquals(0, form.getCurrentPageIndex());
        assertEquals(activity.getString(R.string.alert_message_reporter_missing_input_subject),
                ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm(latestDialog());
        type(media, R.id.upload_form_subject, "Aussicht vom Turm");
        next(form);

        // Page 2 "weil".
        type(form.getPage(1), R.id.upload_form_message, "Weiter Blick über das Neckartal");
        next(form);

        // Page 3 "wann": one flag; page 4 directions; page 5 contact data.
        ListView flags = form.getPage(2).getView().findViewById(R.id.list);
        for (int row = 0; row < flags.getAdapter().getCount(); row++) {
            // Only the row whose flag id is 3 is clicked, so the upload is expected to carry
            // "flags":"3".
            if (((UploadFilterCheckboxListitem) flags.getAdapter().getItem(row)).getFlag().getId() == 3L) {
                flags.performItemClick(flags.getChildAt(row), row, row);
            }
        }
        next(form);
        type(form.getPage(3), R.id.upload_form_message, "Ab Bahnhof 10 Minuten bergauf");
        next(form);
        type(form.getPage(4), R.id.upload_form_name, "Erika");
        type(form.getPage(4), R.id.upload_form_email, "erika@example.org");
        next(form);

        // Page 6: Send, then the service uploads; progress reaches the bar and the result shows.
        runUploadService(send(form, 5));
        // The outcome arrives as a dialog; the wait requires a showing dialog that also has a
        // message view before its text is read.
        AppStart.waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(android.R.id.message) != null);
        TextView result = latestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.upload_successfully_message), result.getText().toString());
        String list = uploads();
        assertTrue(list, list.contains("\"type\":\"location\""));
        assertTrue(list, list.contains("\"subject\":\"Aussicht vom Turm\""));
        assertTrue(list, list.contains("\"lat\":\"48.7406\""));
        assertTrue(list, list.contains("\"msg_why\":\"Weiter Blick über das Neckartal\""));
        assertTrue(list, list.contains("\"flags\":\"3\""));
        assertTrue(list, list.contains("\"msg_direction\":\"Ab Bahnhof 10 Minuten bergauf\""));
        assertTrue(list, list.contains("\"email\":\"erika@example.org\""));
        // The first uploaded entry's first file has a URL on the stub server; comparing its byte
        // count with the local file shows the whole photo was sent.
        String stored = com.google.gson.JsonParser.parseString(list).getAsJsonArray().get(0).getAsJsonObject()
                .getAsJsonArray("files").get(0).getAsJsonObject().get("url").getAsString();
        try (InputStream in = new URL(stored).openStream()) {
            assertEquals(new File(media.getInputFields().get("file")).length(), in.readAllBytes().length);
        }

        // Closed on its last page, the form opens again from a recipe with four pages, on the first.
        confirm(latestDialog());
        activity.closeFullscreenFormFragment();
        AppStart.idle();
        ((HomeFragment) activity.getCurrentFragment()).onRecyclerItemClick(null, HOME_RECIPE);
        AppStart.idle();
        AppStart.tap(AppUser.scrolledTo(activity, R.id.upload_button));
        // These checks use the earlier form object, so they pass only if the recipe's upload
        // button shows that same fragment again, now with four pages and back on the first.
        assertEquals(4, form.getPageCount());
        assertEquals(0, form.getCurrentPageIndex());
    }

    @Test
    public void recipeMediaUploadHasFourPagesAndStopCancels() throws Exception {
        MainActivity activity = start(HOME_RECIPE);
        RecipeFragment recipe = (RecipeFragment) activity.getCurrentFragment();
        recipe.getView().findViewById(R.id.upload_button).performClick();
        AppStart.idle();
        ReporterUploadFormFragment form = (ReporterUploadFormFragment) activity.getCurrentFragment();
        assertEquals(4, form.getPageCount());

        ReporterUploadFormPage media = (ReporterUploadFormPage) form.getPage(0);
        pickPhoto(activity, media);
        // A big photo, so the upload is still running when Stop is pressed.
        try (RandomAccessFile big = new RandomAccessFile(media.getInputFields().get("file"), "rw")) {
            // Extending the file to 48 MiB, 48 × 1024 × 1024 = 50,331,648 bytes, keeps the upload
            // running long enough for the Stop press below.
            big.setLength(48L * 1024 * 1024);
        }
        type(media, R.id.upload_form_city, "Esslingen");
        next(form);
        type(form.getPage(1), R.id.upload_form_name, "Erika");
        type(form.getPage(1), R.id.upload_form_email, "erika@example.org");
        next(form);
        type(form.getPage(2), R.id.upload_form_message, "Mit Majoran aus dem Garten");
        next(form);

        // Send, then Stop while it runs: nothing arrives and the button offers Send again.
        runUploadService(send(form, 3));
        // A press on the send button while the upload runs acts as Stop; the test then waits for
        // the dialog shown after stopping.
        form.getPage(3).getView().findViewById(R.id.upload_form_send_button).performClick();
        AppStart.waitFor(() -> latestDialog() != null && latestDialog().isShowing()
                && latestDialog().findViewById(android.R.id.message) != null);
        assertEquals(activity.getString(R.string.upload_form_send_button),
                ((TextView) form.getPage(3).getView().findViewById(R.id.upload_form_send_button_text)).getText().toString());
        assertFalse(uploads(), uploads().contains("Mit Majoran"));
        // The progress bar is back at 0 after stopping.
        assertEquals(0, ((ProgressBar) form.getPage(3).getView().findViewById(R.id.upload_form_send_progress)).getProgress());

        // Send again: the recipe's id is the subject, the type "recipe".
        confirm(latestDialog());
        // The terms box is still selected from the first send, so send goes straight to pressing
        // the button.
        runUploadService(send(form, 3));
        // Any exception from uploads() counts as not yet arrived, so the wait keeps polling
        // instead of failing.
        AppStart.waitFor(() -> {
            try {
                return uploads().contains("Mit Majoran");
            } catch (Exception e) {
                return false;
            }
        });
        String list = uploads();
        assertTrue(list, list.contains("\"type\":\"recipe\""));
        assertTrue(list, list.contains("\"subject\":\"1\""));
        assertTrue(list, list.contains("\"city\":\"Esslingen\""));
    }

    @Test
    public void uploadDeepLinkOpensTheFourPageFormWithItsTitle() throws Exception {
        // The app is launched once first; the link is then given to a new splash activity, whose
        // forwarding intent is used to build MainActivity by hand.
        AppStart.launch();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ardbuffet://upload/Deine Frage"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        AppStart.idle();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        AppStart.idle();
        ReporterUploadFormFragment form = (ReporterUploadFormFragment) activity.getCurrentFragment();
        assertEquals(4, form.getPageCount());
        ReporterUploadFormPage media = (ReporterUploadFormPage) form.getPage(0);
        // The link's last path segment, "Deine Frage", becomes the subject, and the form's type
        // field is "action".
        assertEquals("Deine Frage", ((EditText) media.getView().findViewById(R.id.upload_form_subject)).getText().toString());
        assertEquals("action", media.getInputFields().get("type"));
    }
}
