/*
 * Writes three logs with the real DataLogger on Robolectric's clock, then opens the log chart page
 * from the monitor drawer and drives it like a user would. The tests pick a file in the list
 * dialog the page opens by itself, read the four LineCharts and their labels, tap, pinch and drag
 * on the top chart, reset the scale, and swap a chart's parameter. The ride log has ROWS rows
 * whose values follow the loop index, so each point can be checked against its formula. The noafr
 * log lacks the AFR column, and older has only a header. Last-modified times are moved back so the
 * list reads ride, older, noafr.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.app.AlertDialog;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.util.DataLogger;
import com.lanvaVia.aRacerMobile.util.PacketCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J10 log chart page (monitor drawer icon 2) on a log written by the app's DataLogger. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvaVia.aRacerMobile.util") // DataLogger's clock is Robolectric's
public class LogChartTest {
    /**
     * The last row uses i = 29: RPM 3900, TPS 29, AFR 14.9, TEng 89, SA -19, the values the tap
     * assertions expect.
     */
    private static final int ROWS = 30;
    /**
     * Kept so that a test can destroy the activity while a file is still being read.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private final LineChart[] charts = new LineChart[4];
    private final TextView[] labels = new TextView[4];

    @Before
    public void setUp() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idle();
        String dir = DataLogger.getLogDirectory();
        // Emptying the directory makes the three logs written here the whole list.
        File[] old = new File(dir).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        // Column order is taken from the packet; SA is logged but not charted by default, which
        // lets the label swap load it later.
        PacketCodec.buildPacket(2, "RPM", "TPS_Percent", "AFR", "T_Eng", "SA");
        DataLogger.openLogFile(dir, "older");
        DataLogger.stopLogging();
        // One minute older than ride.log, so older.log comes second in the list.
        new File(dir, "older.log").setLastModified(System.currentTimeMillis() - 60000);
        DataLogger.openLogFile(dir, "ride");
        for (int i = 0; i < ROWS; i++) {
            EcuParams.setValue("RPM", 1000 + 100 * i);
            EcuParams.setValue("TPS_Percent", i);
            EcuParams.setValue("AFR", 12f + i / 10f);
            EcuParams.setValue("T_Eng", 60 + i);
            EcuParams.setValue("SA", 10 - i);
            // The clock moves before each sample, so rows are stamped 100 through 3000 ms and the
            // list shows ride as (00:00:03).
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            DataLogger.logSample();
        }
        DataLogger.stopLogging();
        PacketCodec.buildPacket(2, "RPM", "TPS_Percent", "T_Eng"); // a log without the AFR chart's column
        DataLogger.openLogFile(dir, "noafr");
        // These rows are logged with no new setValue calls, so they carry ride's last values, RPM
        // 3900 among them.
        for (int i = 0; i < 3; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            DataLogger.logSample();
        }
        DataLogger.stopLogging();
        // Two minutes old puts noafr.log last in the list.
        new File(dir, "noafr.log").setLastModified(System.currentTimeMillis() - 120000);

        main.findViewById(R.id.icon1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1); // monitor_icon2
        idle();
        // Chart i and label i belong together: RPM, TPS%, AFR and TEng by default.
        int[] chartIds = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4};
        int[] labelIds = {R.id.textView7, R.id.textView8, R.id.textView9, R.id.textView10};
        for (int i = 0; i < 4; i++) {
            charts[i] = main.findViewById(chartIds[i]);
            labels[i] = main.findViewById(labelIds[i]);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page reads files on worker threads that post back: idle until cond holds (5 s at most). */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) idle();
        assertTrue(cond.getAsBoolean());
    }

    private static AlertDialog listDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the latest dialog only while it is showing with a list adapter, and null
        // otherwise, so await can poll for it.
        return d != null && d.isShowing() && d.getListView() != null && d.getListView().getAdapter() != null ? d : null;
    }

    /** Picks the row of the showing list dialog whose key equals value. */
    private static void pick(String key, String value) {
        ListAdapter items = listDialog().getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++)
            if (value.equals(((Map) items.getItem(i)).get(key))) shadowOf(listDialog()).clickOnItem(i);
    }

    private void load(String file) throws InterruptedException {
        await(() -> listDialog() != null); // the page opens the file list by itself
        pick("fileName", file);
        View reset = main.findViewById(R.id.reset_scale);
        // reset_scale becomes visible once the file is loaded; another 100 ms lets the remaining
        // chart posts run.
        await(() -> reset.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static float value(LineChart chart, int i) {
        ILineDataSet set = chart.getLineData().getDataSets().get(0);
        // Reads the y value of entry i in the first data set.
        return set.getEntryForIndex(i).getVal();
    }

    /**
     * Builds a multi-pointer event with pointer ids 0 to n-1, all at height y. The remaining
     * arguments set meta and button state to 0, both precisions to 1, and device, edge flags,
     * source and flags to 0.
     */
    private static MotionEvent touch(int action, float y, float... xs) {
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xs[i];
            c[i].y = y;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void listsLogsNewestFirstAndPlotsTheChosenOne() throws Exception {
        await(() -> listDialog() != null);
        ListAdapter files = listDialog().getListView().getAdapter();
        // Newest first by modification time; the time column comes from the last row, 3000 ms
        // showing as (00:00:03).
        assertEquals(3, files.getCount());
        assertEquals("ride.log", ((Map) files.getItem(0)).get("fileName"));
        assertEquals("(00:00:03)", ((Map) files.getItem(0)).get("time"));
        assertEquals("older.log", ((Map) files.getItem(1)).get("fileName"));
        load("ride.log");

        assertEquals("ride.log", ((TextView) main.findViewById(R.id.file_name)).getText().toString());
        String[] shortNames = {"RPM", "TPS%", "AFR", "TEng"};
        for (int c = 0; c < 4; c++) {
            assertEquals(ROWS, charts[c].getLineData().getDataSets().get(0).getEntryCount());
            // Before any tap, each label shows '-' after the short name and the full-width colon.
            assertEquals("▼ " + shortNames[c] + "：-", labels[c].getText().toString());
        }
        for (int i = 0; i < ROWS; i++) {
            assertEquals(1000 + 100 * i, value(charts[0], i), 0);
            assertEquals(i, value(charts[1], i), 0);
            // i / 10f is not exact in float, hence the 1e-4 tolerance.
            assertEquals(12f + i / 10f, value(charts[2], i), 1e-4);
            assertEquals(60 + i, value(charts[3], i), 0);
        }
    }

    @Test
    public void logWithoutAChartsColumnPlotsTheOthers() throws Exception {
        load("noafr.log");
        // A missing column leaves its chart with no entries while the others load their three
        // rows.
        assertEquals(0, charts[2].getLineData().getDataSets().get(0).getEntryCount());
        assertEquals(3, charts[3].getLineData().getDataSets().get(0).getEntryCount());
        float y = charts[3].getHeight() / 2f;
        charts[3].dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y, 1));
        charts[3].dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y, 1));
        assertEquals("▼ AFR：-", labels[2].getText().toString());
        // After a tap, the AFR label stays '-', and RPM shows 3900, the value copied into every
        // noafr row.
        assertEquals("▼ RPM：3900", labels[0].getText().toString());
    }

    @Test
    public void activityDestroyedWhileALogIsRead() throws Exception {
        await(() -> listDialog() != null);
        pick("fileName", "ride.log");
        Thread.sleep(300); // the reader thread posts back to a page that is gone
        // Destroys the activity, then idles for a second so the reader's posted result runs. The
        // test asserts nothing and fails only if that throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tapShowsValuesGesturesKeepChartsInStepLabelSwapsParam() throws Exception {
        load("ride.log");
        LineChart top = charts[3]; // lies over the others and takes the touches
        float w = top.getWidth(), y = top.getHeight() / 2f;
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y, w - 1));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y, w - 1)); // right edge: the last row
        // The row-29 values, taken from the ROWS note above.
        String[] shown = {"▼ RPM：3900", "▼ TPS%：29", "▼ AFR：14.9", "▼ TEng：89"};
        for (int c = 0; c < 4; c++) assertEquals(shown[c], labels[c].getText().toString());

        // The second pointer goes down 50 px from the first, then both spread to 190 px apart: a
        // pinch that zooms in.
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y, 100));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, 100, 150));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y, 60, 250));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), y, 60, 250));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y, 60));
        // A one-finger drag 100 px to the left pans the zoomed chart.
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, y, 200));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, y, 100));
        top.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, y, 100));
        float[] m = new float[9], other = new float[9];
        top.getViewPortHandler().getMatrixTouch().getValues(m);
        // Zoomed in means scale above 1; panned right-to-left means a negative x translation.
        assertTrue(m[Matrix.MSCALE_X] > 1 && m[Matrix.MTRANS_X] < 0);
        // Each other chart's touch matrix matches the top one within 1e-4, so one gesture moves
        // all four charts.
        for (int c = 0; c < 3; c++) {
            charts[c].getViewPortHandler().getMatrixTouch().getValues(other);
            assertEquals(m[Matrix.MSCALE_X], other[Matrix.MSCALE_X], 1e-4);
            assertEquals(m[Matrix.MTRANS_X], other[Matrix.MTRANS_X], 1e-4);
        }

        main.findViewById(R.id.reset_scale).performClick();
        // Reset puts every chart's touch matrix back to identity.
        for (LineChart chart : charts) assertTrue(chart.getViewPortHandler().getMatrixTouch().isIdentity());

        // Clicking a label opens the parameter list. Choosing SA reloads chart 0 with 10 - i, and
        // its label shows the last tapped row's -19 under the new name.
        labels[0].performClick();
        pick("param", "SA");
        for (int i = 0; i < ROWS; i++) assertEquals(10 - i, value(charts[0], i), 0);
        assertEquals("▼ SA：-19", labels[0].getText().toString());
    }
}
