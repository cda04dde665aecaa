/*
 * Exercises the app's SQLite storage through GaugeManager under Robolectric. One test hand-builds
 * a version-1 database that holds only a setting table, lets GaugeManager.init open it, and then
 * checks dbEmpty, the kept setting row and the column list of each of the three tables. The other
 * test writes, reads, updates and deletes setting, monitor and gauge rows. It also shows that
 * dbEmpty becomes true again once the gauge table is empty, even while a monitor row remains. Both
 * tests compare results through the flattened text that rows builds.
 */
package com.lanvaVia.aRacerMobile.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvaVia.aRacerMobile.gauge.GaugeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's tables and the GaugeManager calls that write, read and delete their rows. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();

    /** Rows without their _id: columns joined by spaces, rows ended by ';'. */
    private static String rows(Cursor c) {
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            // Starting at column 1 drops _id, and the separator goes before every column after the
            // first, so the row (_id, 'rotate', '2') becomes "rotate 2;".
            for (int i = 1; i < c.getColumnCount(); i++) s.append(i > 1 ? " " : "").append(c.getString(i));
            s.append(';');
        }
        // The cursor is closed here, so callers can pass a query result straight in without
        // keeping a reference to it.
        c.close();
        return s.toString();
    }

    @Test
    public void upgradeAddsTheTablesAndKeepsSettings() {
        // The file GaugeManager then reads is this one, as the kept "rotate 2" row shows; version
        // 1 makes init treat it as an old schema that lacks the gauge and monitor tables.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(activity.getDatabasePath("data.db"), null);
        old.execSQL("CREATE TABLE setting(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, val TEXT)");
        old.execSQL("INSERT INTO setting(name, val) VALUES('rotate', '2')");
        old.setVersion(1);
        old.close();
        GaugeManager.init(activity);
        // The setting row does not count, so the flag is still true with no gauge rows.
        assertTrue(GaugeManager.dbEmpty);
        assertEquals("rotate 2;", rows(GaugeManager.querySettings()));
        SQLiteDatabase db = new DatabaseHelper(activity).getReadableDatabase();
        String[][] tables = {{"gauge", "_id gn para px py ps lx ly ls"}, {"monitor", "_id para val switch type"},
                {"setting", "_id name val"}};
        for (String[] t : tables) {
            Cursor c = db.rawQuery("PRAGMA table_info(" + t[0] + ")", null);
            StringBuilder names = new StringBuilder();
            while (c.moveToNext()) names.append(names.length() > 0 ? " " : "").append(c.getString(1));
            c.close();
            assertEquals(t[1], names.toString());
        }
    }

    @Test
    public void rowsAreWrittenReadAndDeleted() {
        GaugeManager.init(activity);
        GaugeManager.insertSetting("address", "00:11:22:33:44:55");
        GaugeManager.insertSetting("rotate", "2");
        // deleteSetting removes by name, so only the address row is left.
        GaugeManager.deleteSetting("rotate");
        assertEquals("address 00:11:22:33:44:55;", rows(GaugeManager.querySettings()));

        GaugeManager.insertMonitor("RPM", "9000", "1", "0");
        GaugeManager.insertMonitor("Volt_Batt_indx", "115", "0", "1");
        GaugeManager.deleteMonitor("RPM");
        assertEquals("Volt_Batt_indx 115 0 1;", rows(GaugeManager.queryMonitors()));

        // Null fields are allowed; the two ids are then read back in queryGauges order from column
        // 0, which is _id.
        GaugeManager.insertGauge("Gauge17", "RPM", null, null, null, null, null, null);
        GaugeManager.insertGauge("Gauge21", null, null, null, null, null, null, null);
        Cursor c = GaugeManager.queryGauges();
        c.moveToFirst();
        int first = c.getInt(0);
        c.moveToNext();
        int second = c.getInt(0);
        c.close();
        // The update rewrites every field of the second row by its id, so after the first row is
        // deleted only the updated row remains.
        GaugeManager.updateGauge(second, "Gauge21", "T_Eng", "1.0", "2.0", "3.0", "4.0", "5.0", "6.0");
        GaugeManager.deleteGauge(first);
        assertEquals("Gauge21 T_Eng 1.0 2.0 3.0 4.0 5.0 6.0;", rows(GaugeManager.queryGauges()));
        // init recomputes dbEmpty from what is stored: one gauge row gives false here, and none
        // gives true two calls later.
        GaugeManager.init(activity);
        assertFalse(GaugeManager.dbEmpty);
        GaugeManager.deleteGauge(second);
        GaugeManager.init(activity);
        assertTrue(GaugeManager.dbEmpty);
    }
}
