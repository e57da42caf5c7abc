/*
 * Runs the real upload service under Robolectric against a stub server on a fresh port for each
 * test. Each test starts a ReporterRequest with form fields and a file path and takes the service
 * intent it started. It then builds and starts the service by hand and waits until the listener
 * hears a result. The server's upload list then shows what actually arrived. The tests cover a
 * good endpoint, where the fields and file are recorded and success is reported, and a missing
 * one, where failure is reported and nothing is recorded.
 */
package com.pelrivo.library.fragment.reporter.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import net.gotev.uploadservice.UploadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Scanner;

import server.StubServer;

/**
 * The multipart upload of the upload forms (J38/J39): ReporterRequest hands the form fields and
 * the picked file to the upload service, which posts them to the upload endpoint; the send page
 * hears progress and the result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReporterRequestTest {

    private StubServer server;
    /** The send page keeps its request, whose upload delegate the service holds only weakly. */
    private ReporterRequest request;

    @Before
    public void setUp() throws Exception {
        // Port 0 is passed and the address is always read back through getBaseUrl, so no fixed
        // port is assumed.
        server = StubServer.start(0);
        // The app's Application sets the namespace of the upload service's broadcasts.
        UploadService.NAMESPACE = "de.swr.ard_buffet";
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** What the send page is told. */
    private static final class SendPage implements ReporterRequest.UploadListener {
        /**
         * Stays null until done is called; the wait loop in upload treats null as still running.
         */
        Boolean success;

        @Override
        public void progress(int percentage) {
        }

        @Override
        public void done(boolean ok) {
            success = ok;
        }
    }

    private SendPage upload(String url, String filePath, HashMap<String, String> fields) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SendPage page = new SendPage();
        request = new ReporterRequest();
        // Only queues the upload; nothing is sent until the service started below runs.
        request.sendRequest(app, url, fields, filePath, page);

        // Robolectric records started services without running them, so the intent is taken from
        // the shadow application and run by hand.
        Intent started = shadowOf(app).getNextStartedService();
        // Creates the service and delivers the intent with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        // Up to 600 rounds of 25 ms, about 15 seconds, idling the main looper each round so
        // results posted there reach the page.
        for (int i = 0; i < 600 && page.success == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // On timeout success is still null, and the callers' equality checks then fail.
        return page;
    }

    private String uploadList() throws Exception {
        try (InputStream in = new URL(server.getBaseUrl() + "upload/list").openStream()) {
            // The delimiter "\\A" matches only at the start of input, so next returns the whole
            // response as one token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void uploadSendsFieldsAndFileAndReportsSuccess() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tip.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bytes are not a real JPEG; only the file's arrival under the field "file" and
            // the name "tip.jpg" are checked.
            out.write("not really a jpeg".getBytes(StandardCharsets.UTF_8));
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", "location");
        fields.put("subject", "Aussicht vom Turm");
        fields.put("lat", "48.78");
        fields.put("lon", "9.18");
        fields.put("name", "Erika");

        SendPage page = upload(server.getBaseUrl() + "upload", photo.getAbsolutePath(), fields);

        assertEquals(Boolean.TRUE, page.success);
        String list = uploadList();
        assertTrue(list, list.contains("\"subject\":\"Aussicht vom Turm\""));
        assertTrue(list, list.contains("\"field\":\"file\""));
        assertTrue(list, list.contains("\"name\":\"tip.jpg\""));
    }

    @Test
    public void uploadToMissingEndpointReportsFailure() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "tip.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // One byte is enough, since this upload is meant to fail before anything is stored.
            out.write(1);
        }
        HashMap<String, String> fields = new HashMap<>();
        fields.put("type", "recipe");

        SendPage page = upload(server.getBaseUrl() + "no-such-upload", photo.getAbsolutePath(), fields);

        assertEquals(Boolean.FALSE, page.success);
        // An empty JSON array shows the failed upload left no record on the server.
        assertEquals("[]", uploadList());
    }
}
