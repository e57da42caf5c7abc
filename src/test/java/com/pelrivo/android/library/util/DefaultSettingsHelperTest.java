package com.pelrivo.android.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J10 default settings: the app's start writes the defaults of asset settings_config.properties
 * once per app version; what the user changed afterwards stays until a newer version starts.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultSettingsHelperTest {

    @Test
    public void defaultsAreWrittenOncePerAppVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // Written by the app's Application.onCreate.
        assertTrue(PreferencesHelper.getBoolean(app, "push", Boolean.FALSE));
        assertFalse(PreferencesHelper.getBoolean(app, "keep_screen_on", Boolean.TRUE));
        assertTrue(PreferencesHelper.getBoolean(app, "tracking", Boolean.FALSE));
        assertEquals(1, PreferencesHelper.getInteger(app, DefaultSettingsHelper.INSTALLED_VERSION_KEY));

        // The user turns tracking off; the next start of the same version keeps that.
        PreferencesHelper.set(app, "tracking", false);
        app.onCreate();
        assertFalse(PreferencesHelper.getBoolean(app, "tracking", Boolean.TRUE));

        // An update from an older version (0) writes the defaults again.
        PreferencesHelper.set(app, DefaultSettingsHelper.INSTALLED_VERSION_KEY, 0);
        DefaultSettingsHelper.applyDefaultSettings(app, "settings_config.properties");
        assertTrue(PreferencesHelper.getBoolean(app, "tracking", Boolean.FALSE));
        assertEquals(1, PreferencesHelper.getInteger(app, DefaultSettingsHelper.INSTALLED_VERSION_KEY));
    }
}
