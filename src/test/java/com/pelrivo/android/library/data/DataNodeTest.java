/*
 * Checks two parts of the data framework in one test. ConfigDataObject equality is expected to
 * follow the key values of its DataNode and ignore the version, and Updater.update is expected to
 * run the Runnable it was built with exactly once.
 */
package com.pelrivo.android.library.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;

/** The small data framework: config objects are equal by their keys; the updater runs its refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DataNodeTest {

    @Test
    public void configObjectsAreEqualByTheirKeysAndTheUpdaterRunsItsRefresh() {
        // recipes and sameKeys differ only in their ver value, so their equality shows the version
        // is left out of the comparison.
        ConfigDataObject recipes = new ConfigDataObject(node("recipes", "-", "3"));
        ConfigDataObject sameKeys = new ConfigDataObject(node("recipes", "-", "4"));
        ConfigDataObject homefeed = new ConfigDataObject(node("homefeed", "-", "3"));

        assertEquals(recipes, sameKeys);
        assertNotEquals(recipes, homefeed);

        // A one-element array lets the anonymous Runnable count its calls, since it may only
        // capture effectively final locals.
        final int[] refreshed = {0};
        new Updater(new Runnable() {
            @Override
            public void run() {
                refreshed[0]++;
            }
        }).update();
        assertEquals(1, refreshed[0]);
    }

    /**
     * k1 and k2 repeat the type and subtype, so two nodes share keys exactly when type and subtype
     * match.
     */
    private static DataNode node(String type, String subtype, String version) {
        Map<String, String> values = new HashMap<>();
        values.put("typ", type);
        values.put("subtyp", subtype);
        values.put("ver", version);
        values.put("k1", type);
        values.put("k2", subtype);
        return new DataNode(type, values);
    }
}
