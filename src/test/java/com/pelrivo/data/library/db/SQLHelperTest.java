/*
 * Builds a SQLHelper for one annotated class and takes Note rows through insert, replace, read and
 * both kinds of delete. Along the way it checks which fields survive a round trip through SQLite.
 */
package com.pelrivo.data.library.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivo.data.library.data.AppData;
import com.pelrivo.data.library.data.annotations.Column;
import com.pelrivo.data.library.data.annotations.Table;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The SQLite store of annotated application data, used as an app's data class would use it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SQLHelperTest {

    /** An application table: one row per id, read in name order. */
    @Table(uniqueColumns = {"id"}, whereClause = "1=1", orderByClause = "name")
    public static class Note extends AppData {
        @Column(isPrimary = true)
        public long id;
        @Column
        public String name;
        @Column
        public boolean done;
        @Column
        public Integer portions;
        // Only fields marked @Column are stored: notStored has no annotation and reads back null.
        public String notStored;

        public Note() {
        }

        Note(long id, String name, boolean done, Integer portions) {
            this.id = id;
            this.name = name;
            this.done = done;
            this.portions = portions;
            this.notStored = "x";
        }
    }

    @Test
    public void createsTheTableFromTheAnnotationsAndStoresReplacesReadsAndDeletesRows() {
        // The helper gets a database name, version 1 and the classes whose tables it keeps.
        SQLHelper helper = new SQLHelper(RuntimeEnvironment.getApplication(), "app.db", 1,
                Collections.<Class<? extends AppData>>singletonList(Note.class));

        assertTrue(helper.insertAppData(Arrays.asList(new Note(1, "Zwiebeln", false, 4), new Note(2, "Brot", false, null))));
        // The id column is unique, so this insert replaces Zwiebeln with Apfel instead of adding a
        // third row.
        assertTrue(helper.insertAppData(new Note(1, "Apfel", true, 2)));

        // Rows come back in the table's name order, so Apfel comes before Brot.
        List<Note> notes = helper.getAppData(Note.class, null, null);
        assertEquals(2, notes.size());
        assertEquals("Apfel", notes.get(0).name);
        assertTrue(notes.get(0).done);
        assertEquals(Integer.valueOf(2), notes.get(0).portions);
        assertEquals(null, notes.get(0).notStored);
        assertEquals(2, notes.get(1).id);
        // A null Integer column stays null instead of turning into 0.
        assertEquals(null, notes.get(1).portions);

        // Deleting by object removes Apfel. The filtered read then finds only Brot, and the delete
        // by the clause id=2 empties the table.
        assertTrue(helper.deleteAppData(notes.get(0)));
        assertEquals(1, helper.getAppData(Note.class, Collections.singletonList("name='Brot'"), null).size());
        assertTrue(helper.deleteAppData(Collections.singletonList("id=2"), Note.class));
        assertTrue(helper.getAppData(Note.class, null, null).isEmpty());
        helper.close();
    }
}
