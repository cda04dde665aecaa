/*
 * Drives the monitor dashboard's edit mode in a full MainActivity under Robolectric. Each test
 * clears statics, opens the monitor page through icon1 and waits for its gauges. It then sends
 * synthetic touches to a gauge's container and clicks buttons in the edit drawer held by
 * GaugeManager.editView; choices in dialogs are made on the latest AlertDialog shadow. Results are
 * checked in GaugeManager.gaugeViews, in view state, and in the gauge rows that MonitorTest.rows()
 * returns. Those rows are split on newlines and spaces as name, parameter, x, y, size, then the
 * remaining fields.
 */
package com.lanvaVia.aRacerMobile.gauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;
import com.lanvaVia.aRacerMobile.monitor.MonitorFragment;
import com.lanvaVia.aRacerMobile.monitor.MonitorTest;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Editing the dashboard: long press, drag, resize, and the edit drawer's five buttons. */
@RunWith(RobolectricTestRunner.class)
public class GaugeEditTest {
    private MainActivity activity;

    @Before
    public void openMonitor() throws Exception {
        // GaugeManager's gauge list and edit view are static fields, so they would otherwise carry
        // over from an earlier test's activity.
        MonitorTest.clearStatics();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the activity's posted startup work before the icon is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.icon1).performClick();
        MonitorTest.waitForGauges();
    }

    private static void touch(View v, int action, float x, float y) {
        // Down and event time are 0 and meta state is 0; x and y are in the touched view's own
        // coordinates.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap on a gauge, which selects it in edit mode. */
    private static View select(GaugeView g) {
        // A down and an up at the same point with no long press in between count as a tap, which
        // selects the gauge while editing.
        View box = g.findViewById(R.id.container);
        touch(box, MotionEvent.ACTION_DOWN, 0, 0);
        touch(box, MotionEvent.ACTION_UP, 0, 0);
        return box;
    }

    /** Edit drawer buttons: 0 add, 1 delete, 2 change parameter, 3 done, 4 default layouts. */
    private static void drawer(int button) {
        ((ViewGroup) GaugeManager.editView.findViewById(R.id.list)).getChildAt(button).findViewById(R.id.icon).performClick();
    }

    private static void pick(int item) {
        // After the click, one second of idling lets the dialog's delayed or posted work finish
        // before the next step.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private static int param(String name) {
        // The parameter dialog's rows follow paramNames order, so this index is the row to click;
        // a missing name gives -1.
        return Arrays.asList(EcuParams.paramNames).indexOf(name);
    }

    @Test
    public void longPressEditsDragResizeThenBackAndDoneLeave() {
        // Index 1 is a Gauge18_1 on Volt_Batt_indx, as the row assertion below shows.
        GaugeView g = GaugeManager.gaugeViews.get(1);
        View box = g.findViewById(R.id.container);
        box.performLongClick();
        assertTrue(GaugeManager.isEditing());
        assertEquals(View.VISIBLE, GaugeManager.editView.getVisibility());
        // The container's background marks the selected gauge and is removed again when editing
        // ends.
        assertNotNull(box.getBackground());
        float x = g.getX(), y = g.getY(), h = g.height;
        // With a limit of 6, element 5 holds the whole remaining tail after the size field; the
        // drag and resize must leave these later fields unchanged.
        String landscape = MonitorTest.rows().split("\n")[1].split(" ", 6)[5];
        touch(box, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving 60, 45 from the down point shifts the gauge by exactly that amount.
        touch(box, MotionEvent.ACTION_MOVE, 60, 45);
        touch(box, MotionEvent.ACTION_UP, 60, 45);
        assertEquals(x + 60, g.getX(), 0);
        assertEquals(y + 45, g.getY(), 0);
        // The resize handle is the gauge's last child.
        View handle = g.getChildAt(g.getChildCount() - 1);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 100, 100);
        assertEquals(h + 100, g.height, 1); // a wide gauge's lower edge follows the finger
        // The size field saved after resizing is g.width, while x and y carry the drag offset.
        assertEquals("Gauge18_1 Volt_Batt_indx " + (x + 60) + " " + (y + 45) + " " + g.width + " " + landscape,
                MonitorTest.rows().split("\n")[1]);

        // Back leaves edit mode but stays on the monitor page, with the back stack still at one
        // entry.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(GaugeManager.isEditing());
        assertEquals(View.INVISIBLE, GaugeManager.editView.getVisibility());
        assertTrue(activity.getVisibleFragment() instanceof MonitorFragment);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        box.performLongClick();
        // Done (button 3) ends editing just as back does, and it also clears the selection
        // background.
        drawer(3);
        assertFalse(GaugeManager.isEditing());
        assertNull(box.getBackground());
    }

    @Test
    public void drawerAddsChangesAndDeletesButKeepsTheLastGauge() {
        // The tap selects gauge 0 first, so the long press opens the drawer with a selection
        // present.
        select(GaugeManager.gaugeViews.get(0)).performLongClick();
        drawer(0);
        // Add takes a type first; type 0 then asks for a parameter and produces a Gauge21, while
        // type 2 produces a Gauge28 on Time with no parameter pick, so the five gauges become
        // seven.
        pick(0);
        pick(param("T_Eng"));
        drawer(0);
        pick(2);
        assertEquals(7, GaugeManager.gaugeViews.size());
        GaugeView added = GaugeManager.gaugeViews.get(5);
        assertEquals("Gauge21 T_Eng", added.getClass().getSimpleName() + " " + added.getParaName1());
        assertEquals("Gauge28 Time", GaugeManager.gaugeViews.get(6).getClass().getSimpleName() + " "
                + GaugeManager.gaugeViews.get(6).getParaName1());
        assertTrue(added.isShown());
        select(added);
        // Change parameter (button 2) acts on the selected gauge and updates its saved row as
        // well.
        drawer(2);
        pick(param("RPM"));
        assertEquals("RPM", added.getParaName1());
        assertTrue(MonitorTest.rows(), MonitorTest.rows().contains("Gauge21 RPM "));

        // Delete removes the selected gauge from both the list and the saved rows.
        drawer(1);
        assertEquals(6, GaugeManager.gaugeViews.size());
        assertFalse(GaugeManager.gaugeViews.contains(added));
        assertFalse(MonitorTest.rows().contains("Gauge21"));
        while (GaugeManager.gaugeViews.size() > 1) {
            select(GaugeManager.gaugeViews.get(0));
            drawer(1);
        }
        GaugeView last = GaugeManager.gaugeViews.get(0);
        select(last);
        drawer(1);
        // The last gauge is never deleted: a toast appears, the same instance stays in the list
        // and one row remains.
        assertEquals(activity.getString(R.string.failedDeleteMeter), ShadowToast.getTextOfLatestToast());
        assertSame(last, GaugeManager.gaugeViews.get(0));
        assertEquals(1, MonitorTest.rows().split("\n").length);
    }

    @Test
    public void defaultLayoutReplacesAllGauges() {
        select(GaugeManager.gaugeViews.get(0)).performLongClick();
        // Default layouts, choice 2, replaces every gauge with six Gauge30s and drops the old
        // rows, Gauge17 among them.
        drawer(4);
        pick(2);
        StringBuilder shown = new StringBuilder();
        for (GaugeView g : GaugeManager.gaugeViews) {
            assertTrue(g.isShown());
            shown.append(g.getClass().getSimpleName()).append(' ').append(g.getParaName1()).append(' ');
        }
        assertEquals("Gauge30 Vehicle_Speed Gauge30 RPM Gauge30 Volt_Batt_indx Gauge30 T_Eng Gauge30 SA "
                + "Gauge30 TPS_Percent ", shown.toString());
        assertEquals(6, MonitorTest.rows().split("\n").length);
        assertFalse(MonitorTest.rows().contains("Gauge17"));
    }
}
