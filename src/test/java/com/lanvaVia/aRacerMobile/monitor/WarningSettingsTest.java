/*
 * Checks the warning settings list of five rows, each with a value opened through a seek-bar
 * dialog and an on/off toggle. Switching a row on puts its shown limit into GaugeManager's upper
 * or lower limit map at once and writes val, switch and type to the monitor table; switching off
 * removes the map entry but keeps the row. setUp clears both static maps, opens the monitor, waits
 * a second of looper time, then opens the page from the left drawer. A second openPage rebuilds
 * the list from the saved rows.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J11 warning settings page (monitor drawer icon 3): limits saved in the monitor table and applied at once. */
@RunWith(RobolectricTestRunner.class)
public class WarningSettingsTest {
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // Both maps are static and outlive a test method, so they are emptied before the activity
        // is built.
        GaugeManager.upperLimitMap.clear();
        GaugeManager.lowerLimitMap.clear();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.icon1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        openPage();
    }

    private void openPage() {
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2); // monitor_icon3
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list = main.findViewById(R.id.listView);
    }

    private TextView value(int row) {
        // getChildAt indexes visible children, so row numbers match positions only while the list
        // shows its first item at the top.
        return list.getChildAt(row).findViewById(R.id.editText);
    }

    private CompoundButton toggle(int row) {
        return list.getChildAt(row).findViewById(R.id.toggleButton1);
    }

    /** Moves the row's seek-bar dialog to progress and presses yes. */
    private void setLimit(int row, int progress) {
        value(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) shadowOf(dialog).getView()).setProgress(progress);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The monitor table's val, switch and type for para, or null. */
    private static String stored(String para) {
        // Joins columns 2 to 4; for example "128,1,0" is val 128, switch on, type 0.
        Cursor c = GaugeManager.queryMonitors();
        while (c.moveToNext())
            if (c.getString(1).equals(para)) return c.getString(2) + "," + c.getString(3) + "," + c.getString(4);
        return null;
    }

    @Test
    public void seekBarSetsLimitToggleSwitchesIt() {
        int[] names = {R.string.item_MW_RPM, R.string.item_MW_EngineTemp, R.string.item_MW_Speed, R.string.item_MW_Battery, R.string.item_MW_AFR};
        assertEquals(5, list.getCount());
        for (int i = 0; i < 5; i++)
            assertEquals(main.getString(names[i]), ((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        assertEquals("15.0", value(4).getText().toString()); // AFR is kept in tenths

        toggle(4).performClick();
        assertEquals(15.0f, GaugeManager.upperLimitMap.get("AFR"));
        setLimit(4, 128);
        assertEquals("12.8", value(4).getText().toString());
        assertEquals(12.8f, GaugeManager.upperLimitMap.get("AFR")); // the shown value, not ten times it
        // 12.8 is kept as 128 in tenths, with switch 1 and type 0 for an upper limit.
        assertEquals("128,1,0", stored("AFR"));

        toggle(4).performClick();
        assertFalse(GaugeManager.upperLimitMap.containsKey("AFR"));
        // Off removes the map entry, while the row stays with switch 0 and its value kept.
        assertEquals("128,0,0", stored("AFR"));
    }

    @Test
    public void rowKindsAndReload() throws InterruptedException {
        setLimit(0, 110); // RPM in steps of 100
        // Progress 110 times the step of 100 gives 11000.
        assertEquals("11000", value(0).getText().toString());
        toggle(0).performClick();
        assertEquals(11000, GaugeManager.upperLimitMap.get("RPM"));

        assertEquals("130 Km/Hr", value(2).getText().toString());
        toggle(2).performClick(); // whole km/h on a float parameter: stored ten times
        assertEquals(130f, GaugeManager.upperLimitMap.get("Vehicle_Speed"));
        // 130 km/h is stored as 1300, ten times the shown value.
        assertEquals("1300,1,0", stored("Vehicle_Speed"));

        toggle(3).performClick(); // battery warns under its limit
        assertEquals(11.0f, GaugeManager.lowerLimitMap.get("Volt_Batt_indx"));
        assertFalse(GaugeManager.upperLimitMap.containsKey("Volt_Batt_indx"));
        // 11.0 V is stored as 110; type 1 marks a lower limit, so the value goes to lowerLimitMap
        // only.
        assertEquals("110,1,1", stored("Volt_Batt_indx"));

        openPage(); // a new page reads the saved rows back
        assertEquals("11000", value(0).getText().toString());
        assertEquals("130 Km/Hr", value(2).getText().toString());
        assertTrue(toggle(0).isChecked() && toggle(2).isChecked() && toggle(3).isChecked());
        assertFalse(toggle(1).isChecked());

        TextView speed = GaugeManager.gaugeViews.get(0).findViewById(R.id.para_num2); // the monitor's text speed
        // With speed on at 130, 150.5 must show red; after switching it off, 140.5 must show
        // white.
        assertEquals(Color.RED, liveSpeed(speed, 150.5f));
        toggle(2).performClick(); // warning off: the text is white again
        assertEquals(Color.WHITE, liveSpeed(speed, 140.5f));
    }

    /** Sets the ECU's speed and waits for the monitor's live update to show it; returns its colour. */
    private static int liveSpeed(TextView speed, float kmh) throws InterruptedException {
        // Polls until the text equals the float's own string, e.g. "150.5", for up to five
        // seconds, idling and sleeping 20 ms each pass.
        EcuParams.setValue("Vehicle_Speed", kmh);
        for (long end = System.currentTimeMillis() + 5000; !speed.getText().toString().equals("" + kmh)
                && System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertEquals("" + kmh, speed.getText().toString());
        return speed.getCurrentTextColor();
    }
}
