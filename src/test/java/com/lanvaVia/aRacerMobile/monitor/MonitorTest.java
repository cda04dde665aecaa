/*
 * Drives MainActivity under Robolectric: it opens the gauge monitor from the home icon and checks
 * GaugeManager's static gauge list and its saved rows. The tests cover the default layout and its
 * restore, live values turning red past a limit, the rotate setting's requested orientation, and
 * relayout and background rotation on a configuration change. GaugeManager's statics outlive a
 * test method, so clearStatics runs before each test. The helpers must run in order: start builds
 * the activity, open clicks the monitor icon and waits for its loading dialog, and only then do
 * gauges, rows or live read the result. Main-looper time is advanced by hand, and waits for
 * background work mix real sleeps with looper idling under a five-second cap.
 */
package com.lanvaVia.aRacerMobile.monitor;

import static android.content.pm.ActivityInfo.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.database.DatabaseHelper;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.gauge.GaugeRulesTest;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The gauge dashboard opened from the home page: build, restore, live values, rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MonitorTest {
    /**
     * Kept beside the activity so turn can push configuration changes to it.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ViewGroup frame;

    /** Clears the statics an earlier test method left, as a fresh process would have them. */
    @Before
    public void reset() throws ReflectiveOperationException {
        clearStatics();
    }

    /**
     * Stops updates first, then empties the gauge list, edit state, selection and upper limits;
     * lowerLimitMap is left as it is.
     */
    public static void clearStatics() throws ReflectiveOperationException {
        GaugeManager.stopUpdates();
        GaugeManager.gaugeViews.clear();
        GaugeManager.editView = null;
        GaugeManager.editMode = false;
        GaugeManager.selectedGauge = null;
        GaugeManager.upperLimitMap.clear();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, and idle(0) then runs
        // whatever those steps posted to the paused main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        frame = activity.findViewById(R.id.content_frame);
        idle(0);
    }

    private static void idle(int ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; with 0 it
        // only runs tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Clicks the home monitor icon without waiting for the gauges; the orientation test uses this
     * form with 0 and checks the orientation at once.
     */
    private void open(int ms) {
        activity.findViewById(R.id.icon1).performClick();
        idle(ms);
    }

    private void open() throws InterruptedException {
        // Needs start() first, since it clicks a view of the current activity.
        open(0);
        waitForGauges();
    }

    /** Waits until the monitor's gauges are ready, when its loading dialog goes. */
    public static void waitForGauges() throws InterruptedException {
        // One second of looper time lets the loading dialog appear, and the latest dialog is taken
        // to be that one. Each pass of the loop then sleeps 20 ms of real time for background work
        // and idles 20 ms of looper time, for up to five seconds of wall clock.
        idle(1000);
        Dialog loading = ShadowDialog.getLatestDialog();
        for (long end = System.currentTimeMillis() + 5000; loading.isShowing() && System.currentTimeMillis() < end; idle(20))
            Thread.sleep(20);
        assertFalse(loading.isShowing());
    }

    /** The gauges as shown: class, parameter, place and size; each must be visible in the frame. */
    private String gauges() {
        StringBuilder s = new StringBuilder();
        // Every call also checks each gauge is attached to the content frame and shown, so a
        // detached gauge fails here rather than giving a wrong string.
        for (GaugeView g : GaugeManager.gaugeViews) {
            assertSame(frame, g.getParent());
            assertTrue(g.isShown());
            s.append(g.getClass().getSimpleName()).append(' ').append(g.getParaName1()).append(' ')
                    .append(g.getX()).append(',').append(g.getY()).append(' ').append(g.width).append('\n');
        }
        return s.toString();
    }

    /** The saved gauge rows, without their _id: "gn para px py ps lx ly ls" each. */
    public static String rows() {
        StringBuilder s = new StringBuilder();
        Cursor c = GaugeManager.queryGauges();
        while (c.moveToNext()) {
            // Columns 1 to 8 skip column 0, the _id, so two reads of the table are compared on
            // content alone.
            for (int i = 1; i < 9; i++) s.append(c.getString(i)).append(' ');
            s.append('\n');
        }
        c.close();
        return s.toString();
    }

    private void assertCentred(GaugeView g) {
        // Centre is position plus half the size, within one pixel; for example a 1080 px frame and
        // a 600 px gauge at x 240 gives 240 + 300 = 540 = 1080 / 2.
        assertEquals(frame.getWidth() / 2f, g.getX() + g.width / 2, 1);
        assertEquals(frame.getHeight() / 2f, g.getY() + g.height / 2, 1);
    }

    @Test
    public void firstRunBuildsDefaultLayoutLaterRunsRestoreIt() throws InterruptedException {
        start();
        open();
        String built = gauges(), saved = rows();
        // Demands exactly five gauges in this order, the RPM one first; ".*" leaves each gauge's
        // place and size free.
        assertTrue(built, built.matches("Gauge17 RPM .*\nGauge18_1 Volt_Batt_indx .*\nGauge18_2 T_Eng .*\n"
                + "Gauge18_3 SA .*\nGauge18_4 TPS_Percent .*\n"));
        assertCentred(GaugeManager.gaugeViews.get(0));
        // Leaving and reopening takes the restore path; equal gauges and equal rows show the
        // reopen rebuilt the same layout without changing the table.
        activity.onBackPressed();
        idle(1000);
        open();
        assertEquals(built, gauges());
        assertEquals(saved, rows());
    }

    private static void live(GaugeView g, int rpm) throws InterruptedException {
        // Polls the gauge's first number until it reads rpm as a plain integer, then gives 200 ms
        // more so later posted updates run before the final check.
        EcuParams.setValue("RPM", rpm);
        TextView num = g.findViewById(R.id.para_num1);
        long end = System.currentTimeMillis() + 5000;
        while (!num.getText().toString().equals("" + rpm) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle(20);
        }
        idle(200);
        assertEquals("" + rpm, num.getText().toString());
    }

    @Test
    public void gaugesFollowLiveValuesAndTurnRedPastTheLimit() throws InterruptedException {
        start();
        open();
        // Set after open because clearStatics emptied the map; 5000 is under 6000 and must not be
        // red, 7000 is over it and must be.
        GaugeManager.upperLimitMap.put("RPM", 6000);
        GaugeView rpm = GaugeManager.gaugeViews.get(0);
        live(rpm, 5000);
        assertFalse(GaugeRulesTest.red(rpm));
        live(rpm, 7000);
        assertTrue(GaugeRulesTest.red(rpm));
    }

    @Test
    public void orientationFollowsTheRotateSetting() {
        // The row is written before start so the activity finds rotate "1" when it is built; the
        // first pass relies on that stored value and changes nothing.
        ContentValues rotate = new ContentValues();
        rotate.put("name", "rotate");
        rotate.put("val", "1");
        new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().insert("setting", null, rotate);
        start();
        // Pairs by index: "1" gives portrait, "2" landscape, "3" reverse landscape, "0" user, and
        // after back the activity must be portrait again each time.
        String[] settings = {"1", "2", "3", "0"};
        int[] orientations = {SCREEN_ORIENTATION_PORTRAIT, SCREEN_ORIENTATION_LANDSCAPE,
                SCREEN_ORIENTATION_REVERSE_LANDSCAPE, SCREEN_ORIENTATION_USER};
        for (int i = 0; i < settings.length; i++) {
            if (i > 0) activity.rotation = settings[i];
            open(0);
            assertEquals(settings[i], orientations[i], activity.getRequestedOrientation());
            activity.onBackPressed();
            idle(1000);
            assertEquals(SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        }
    }

    private void turn(String qualifiers) {
        // Changes the resource qualifiers, then hands the new configuration to the activity
        // through the controller.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        idle(100);
    }

    private Bitmap background() {
        return ((BitmapDrawable) frame.getBackground()).getBitmap();
    }

    @Test
    public void rotationReplacesGaugesAndTurnsTheBackground() throws InterruptedException {
        start();
        open();
        String portrait = gauges();
        Bitmap before = background();
        int w = before.getWidth(), h = before.getHeight();
        // Top-left and bottom-left must differ, or the checks after turning could not tell which
        // edge moved.
        int top = before.getPixel(0, 0), bottom = before.getPixel(0, h - 1);
        assertNotEquals(top, bottom);
        turn("+land");
        assertTrue(frame.getWidth() > frame.getHeight());
        gauges();
        assertCentred(GaugeManager.gaugeViews.get(0));
        for (GaugeView g : GaugeManager.gaugeViews)
            assertTrue(g.getX() + g.width <= frame.getWidth() && g.getY() + g.height <= frame.getHeight());
        Bitmap land = background(); // turned clockwise: its top is now on the right
        // A w by h bitmap turned a quarter becomes h by w.
        assertEquals(h + "x" + w, land.getWidth() + "x" + land.getHeight());
        // Turning clockwise sends pixel (x, y) to (h-1-y, x), so (0, 0) lands at (h-1, 0) and (0,
        // h-1) at (0, 0).
        assertEquals(top, land.getPixel(h - 1, 0));
        assertEquals(bottom, land.getPixel(0, 0));
        turn("+port");
        // Turning back must give exactly the first portrait layout and the unturned bitmap.
        assertEquals(portrait, gauges());
        Bitmap back = background();
        assertEquals(w + "x" + h, back.getWidth() + "x" + back.getHeight());
        assertEquals(top, back.getPixel(0, 0));
        assertEquals(bottom, back.getPixel(0, h - 1));
    }
}
