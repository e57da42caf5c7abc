package com.pelrivo.library;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout of the app (each R.layout field whose file lies in src/main/res/layout) inflates
 * under the app theme, with the custom views, fragments and drawables it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsInflateTest {

    private static final File LAYOUT_DIR = new File("src/main/res/layout");

    @Test
    public void everyAppLayoutInflates() throws Exception {
        List<String> failures = new ArrayList<>();
        int inflated = 0;
        for (Field field : R.layout.class.getFields()) {
            if (!new File(LAYOUT_DIR, field.getName() + ".xml").isFile()) {
                continue;
            }
            // A fresh activity per layout: a <fragment> tag adds its fragment to the activity,
            // and a second one under the same id in one activity would clash.
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            controller.get().setTheme(R.style.AppTheme);
            AppCompatActivity activity = controller.setup().get();
            try {
                FrameLayout parent = new FrameLayout(activity);
                activity.setContentView(parent);
                View view = activity.getLayoutInflater().inflate(field.getInt(null), parent, true);
                if (view == null) {
                    failures.add(field.getName() + ": no view");
                } else {
                    inflated++;
                }
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + e + " / cause " + cause);
            } finally {
                controller.pause().stop().destroy();
            }
        }
        assertTrue("layouts that do not inflate:\n" + String.join("\n", failures), failures.isEmpty());
        assertTrue("no layout found in " + LAYOUT_DIR.getAbsolutePath(), inflated > 0);
    }
}
