/*
 * Checks MainActivity's home page: limits loaded from the monitor table at start-up, the status
 * icon it hands to the activity, the three page icons that each open a page and return home on a
 * pop, and the logo gesture that turns the value simulator on and off. Each test builds the
 * activity with Bluetooth enabled and idles the main looper after every click, so fragment commits
 * and toasts are in place before checking.
 */
package com.lanvaVia.aRacerMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ImageView;
import com.lanvaVia.aRacerMobile.database.DatabaseHelper;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.monitor.*;
import com.lanvaVia.aRacerMobile.util.ValueSmoother;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvaVia.aRacerMobile.monitor") // its tap clock follows the looper
public class HomeTest {
    private MainActivity main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void start() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    @Test
    public void homeLoadsLimitsOpensPagesAndShowsStatus() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Columns are para, val, switch and type. As the checks below show, switch 0 leaves a row
        // out, type 0 makes it an upper limit and type 1 a lower one.
        String[][] rows = {{"AFR", "125", "1", "0"}, {"RPM", "9000", "1", "1"}, {"T_Eng", "99", "0", "0"}};
        for (String[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("para", r[0]); v.put("val", r[1]); v.put("switch", r[2]); v.put("type", r[3]);
            db.insert("monitor", null, v);
        }
        // The rows are written before start(), so the home page reads them while the activity is
        // created.
        start();
        // AFR's stored 125 comes back as 12.5f, while RPM's 9000 must compare equal to the Integer
        // 9000.
        assertEquals(12.5f, GaugeManager.upperLimitMap.get("AFR"));
        assertEquals(9000, GaugeManager.lowerLimitMap.get("RPM"));
        assertFalse(GaugeManager.upperLimitMap.containsKey("T_Eng") || GaugeManager.lowerLimitMap.containsKey("T_Eng"));

        ImageView status = main.findViewById(R.id.bluetooth_status);
        // The home page's icon must be the very one the activity holds as statusImage.
        assertSame(status, main.statusImage);
        // Message 2 must switch that icon to the connected image once the looper runs it.
        main.messageHandler.sendEmptyMessage(2);
        idle();
        assertEquals(R.mipmap.bluetooth_status_connected, shadowOf(status.getDrawable()).getCreatedFromResId());

        int[] icons = {R.id.icon1, R.id.icon2, R.id.icon3};
        Class<?>[] pages = {MonitorFragment.class, AdjustmentFragment.class, SettingFragment.class};
        // Icons and page classes are paired by index; each page opens on top of home and one pop
        // must bring home back.
        for (int i = 0; i < 3; i++) {
            click(icons[i]);
            assertEquals(pages[i], main.getVisibleFragment().getClass());
            main.getSupportFragmentManager().popBackStack();
            idle();
            assertEquals(HomeFragment.class, main.getVisibleFragment().getClass());
        }
    }

    @Test
    public void fiveQuickLogoTapsToggleSimulator() {
        start();
        // Taps 200 ms of looper time apart are too slow: five of them neither start the simulator
        // nor show a toast.
        for (int i = 0; i < 5; i++) {
            click(R.id.logo_img);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertFalse(ValueSmoother.isRunning());
        assertNull(ShadowToast.getLatestToast());
        // Five taps with no looper time between them start the simulator and show its start toast;
        // the next five stop it with the stop toast.
        for (int i = 0; i < 5; i++) click(R.id.logo_img);
        assertTrue(ValueSmoother.isRunning());
        assertEquals("開始模擬數值", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) click(R.id.logo_img);
        assertFalse(ValueSmoother.isRunning());
        assertEquals("停止模擬數值", ShadowToast.getTextOfLatestToast());
    }
}
