package com.pelrivo.library;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Fails when aapt's R classes or the resource package Robolectric loads are broken. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BuildPipelineTest {

    @Test
    public void inflatesTheSplashLayoutThroughTheGeneratedR() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(com.pelrivo.library.R.style.AppTheme);
        View splash = LayoutInflater.from(activity).inflate(com.pelrivo.library.R.layout.activity_splash, null);
        assertNotNull(splash.findViewById(com.pelrivo.library.R.id.btn_register_new_profile));
    }
}
