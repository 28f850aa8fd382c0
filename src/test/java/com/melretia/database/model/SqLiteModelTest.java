/*
 * Exercises two database models through their save and list methods on a real SQLite database
 * under Robolectric. SQLiteHelper keeps its helper and writable database in static fields, so
 * setUp clears them and closeDatabase closes and clears them. That gives each test an empty
 * database instead of rows left by the last test. list takes a number as its second argument, then
 * a where clause and its arguments; here, passing 1 instead of 0 narrows the s1 rows from two to
 * one.
 */
package com.melretia.database.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.melretia.database.sqlite.SQLiteHelper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqLiteModelTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // the helper keeps one process-wide handle; each test gets a fresh database
        SQLiteHelper.dbWritableDatabase = null;
        SQLiteHelper.sqLiteHelper = null;
    }

    @After
    public void closeDatabase() {
        // The handle is closed before the static is cleared; clearing it alone would leave the old
        // connection open.
        if (SQLiteHelper.dbWritableDatabase != null) SQLiteHelper.dbWritableDatabase.close();
        SQLiteHelper.dbWritableDatabase = null;
        SQLiteHelper.sqLiteHelper = null;
    }

    /**
     * Builds an unsaved row with a fixed capture time and a uid and path taken from the serial;
     * serial 3, for example, gives img-3 and /x/3.jpg.
     */
    private SceneImageDataModel image(String sessionUid, int serial) {
        SceneImageDataModel model = new SceneImageDataModel();
        model.sessionUid = sessionUid;
        model.imageCaptureTime = "2020-01-02 10:00:00";
        model.imageUId = "img-" + serial;
        model.imagePath = "/x/" + serial + ".jpg";
        model.imageSerial = serial;
        return model;
    }

    @Test
    public void saveInsertsOrUpdatesAndListFiltersByWhereClause() {
        SceneImageDataModel first = image("s1", 1);
        first.save(app);
        image("s2", 2).save(app);
        image("s1", 3).save(app);
        // Three saves, two for session s1 and one for s2; the first save gave its model an id
        // above 0.
        assertTrue(first.getId() > 0);

        // a saved model (id set) is updated in place, not inserted again
        first.isUploaded = 1;
        long id = first.getId();
        // Because the id is set, this save updates the row: the id stays the same and the table
        // still holds three rows.
        first.save(app);
        assertEquals(id, first.getId());
        assertEquals(3, new SceneImageDataModel().list(app).size());

        List<SceneImageDataModel> rows = new SceneImageDataModel().list(app, 0, "sessionUid = ?", new String[]{"s1"});
        assertEquals(2, rows.size());
        // The row order is not asserted, so the serial is used to pick out the updated row.
        SceneImageDataModel row = rows.get(0).imageSerial == 1 ? rows.get(0) : rows.get(1);
        assertEquals(id, row.getId());
        assertEquals("2020-01-02 10:00:00", row.imageCaptureTime);
        assertEquals("img-1", row.imageUId);
        assertEquals("/x/1.jpg", row.imagePath);
        // The field was set to 1 and reads back through isUploaded() as true.
        assertTrue(row.isUploaded());

        // With 1 as the second argument, only one of the two s1 rows comes back. An unmatched
        // session gives an empty list.
        assertEquals(1, new SceneImageDataModel().list(app, 1, "sessionUid = ?", new String[]{"s1"}).size());
        assertEquals(0, new SceneImageDataModel().list(app, 0, "sessionUid = ?", new String[]{"none"}).size());
    }

    @Test
    public void endSessionStoresFlagsAndSessionUid() {
        EndSessionDataModel ended = new EndSessionDataModel();
        ended.sessionUId = "s9";
        ended.sessionEndTime = "2020-01-02 11:00:00";
        ended.aborted = true;
        ended.totalImagesClicked = 4;
        ended.save(app);
        // A second model is saved with no fields set, so it has no session uid.
        new EndSessionDataModel().save(app);

        List<EndSessionDataModel> rows = new EndSessionDataModel().list(app, 0, "sessionUid = ?", new String[]{"s9"});
        assertEquals(1, rows.size());
        EndSessionDataModel row = rows.get(0);
        assertEquals(ended.getId(), row.getId());
        assertEquals("2020-01-02 11:00:00", row.sessionEndTime);
        assertTrue(row.aborted);
        assertEquals(Integer.valueOf(4), row.totalImagesClicked);
        // A row that was never marked uploaded reads back isUploaded as 0.
        assertEquals(0, row.isUploaded);

        // the other row: no session, stored null count read back as 0
        EndSessionDataModel other = new EndSessionDataModel().list(app, 0, "sessionUid IS NULL", null).get(0);
        assertNull(other.sessionUId);
        assertEquals(Integer.valueOf(0), other.totalImagesClicked);
    }
}
