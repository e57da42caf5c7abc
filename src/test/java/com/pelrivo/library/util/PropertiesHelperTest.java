/*
 * Reads properties assets through PropertiesHelper.load, driven by a schema map in which a null
 * value asks for a plain key and a map value asks for a group of indexed sub-keys. The test checks
 * one flat key, two indexed nested groups, and the result for an asset that does not exist.
 */
package com.pelrivo.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** Reads properties assets along a schema, as Helpscreens reads its pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PropertiesHelperTest {

    @Test
    public void readsPlainAndCountedNestedKeysAndNothingFromAMissingFile() {
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> plain = new HashMap<>();
        // A null schema value asks for the key's value as a string.
        plain.put("versions", null);
        assertEquals("1", PropertiesHelper.load(context, "settings_config.properties", plain).get("versions"));

        Map<String, Object> image = new HashMap<>();
        image.put("width", null);
        Map<String, Object> page = new HashMap<>();
        page.put("layout", null);
        page.put("image", image);
        Map<String, Object> schema = new HashMap<>();
        // A nested map under a prefix gives results keyed by that prefix plus an index, such as
        // helpscreen.smartphone.1, and each result is a map that can hold indexed groups of its
        // own, such as image.0.
        schema.put("helpscreen.smartphone", page);

        Map<String, Object> pages = PropertiesHelper.load(context, "helpscreens.properties", schema);

        // The helpscreens asset is expected to hold two pages, with indices 0 and 1.
        assertEquals(2, pages.size());
        Map<?, ?> second = (Map<?, ?>) pages.get("helpscreen.smartphone.1");
        assertEquals("helpscreen_page", second.get("layout"));
        assertEquals("200", ((Map<?, ?>) second.get("image.0")).get("width"));
        // A missing asset gives an empty map rather than an exception.
        assertTrue(PropertiesHelper.load(context, "missing.properties", schema).isEmpty());
    }
}
