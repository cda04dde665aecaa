/*
 * Checks the data log from start to finish. It covers starting the log from the monitor drawer
 * with no device attached, DataLogger's file name, header and 100 ms row timing, the on-screen
 * record timer, the automatic stop at two hours, and reading logs and the file list back.
 * Instrumenting the util package puts DataLogger on Robolectric's clock, so
 * ShadowSystemClock.advanceBy controls the times in rows and the timer. Each test starts with an
 * empty log directory, so file counts and list order are exact.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuInfo;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.DataLogger;
import com.lanvaVia.aRacerMobile.util.PacketCodec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J9 data log from the monitor drawer, and DataLogger's file rules. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lanvaVia.aRacerMobile.util") // DataLogger's clock is Robolectric's
public class DataLogTest {
    private MainActivity main;
    private ListView drawer;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // listFiles gives null when the directory does not exist, which the loop allows for.
        File[] old = new File(DataLogger.getLogDirectory()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        GaugeManager.stopUpdates(); // a new monitor starts its own tick thread and timer view
        // Cleared so that timerView is later read from the monitor this test opens.
        GaugeManager.timerView = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gauge tick thread posts every 100 ms: idle the main looper until cond holds (5 s at most). */
    private static void await(BooleanSupplier cond) throws InterruptedException {
        // Idles the main looper and sleeps 10 ms between checks until cond holds or the 5 s
        // deadline passes; the closing assert fails the test on timeout.
        for (long end = System.currentTimeMillis() + 5000; !cond.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) idle();
        assertTrue(cond.getAsBoolean());
    }

    private TextView startLogFromMonitor() {
        main.findViewById(R.id.icon1).performClick();
        // One second of idling lets the monitor page and its gauges finish setting up before the
        // drawer is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer = main.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 4, 4); // monitor_icon5
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // With no device connected, a confirmation still appears, and its positive button starts
        // logging anyway.
        assertEquals(main.getString(R.string.noDeviceConnected), shadowOf(confirm).getMessage());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(DataLogger.isLogging());
        return GaugeManager.timerView.findViewById(R.id.record_time);
    }

    @Test
    public void drawerIcon5LogsUntilIcon6() throws Exception {
        // The packet's parameters become the log's columns in this order; their values are set
        // before the start, so each row reads 4321 and 88.
        PacketCodec.buildPacket(2, "RPM", "T_Eng");
        EcuParams.setValue("RPM", 4321);
        EcuParams.setValue("T_Eng", 88);
        TextView time = startLogFromMonitor();
        File[] logs = new File(DataLogger.getLogDirectory()).listFiles();
        assertEquals(1, logs.length);
        String name = logs[0].getName();
        // Names use unpadded fields, as in a name parsed with yyyy-M-d_H-m-s.log; the parsed start
        // must lie within a minute of now.
        long started = new SimpleDateFormat("yyyy-M-d_H-m-s'.log'", Locale.getDefault()).parse(name).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - started) < 60000);

        // the socket thread calls logSample in a loop: 250 ms in, three calls write the 100 and 200 ms rows
        ShadowSystemClock.advanceBy(Duration.ofMillis(250 - DataLogger.elapsedMillis()));
        for (int i = 0; i < 3; i++) DataLogger.logSample();
        List<String> lines = Files.readAllLines(logs[0].toPath());
        // The six header lines come first, so rows start at index 6 as time, then each column's
        // value.
        assertEquals(Arrays.asList("100,4321,88", "200,4321,88"), lines.subList(6, lines.size()));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        // Advancing one second lets the tick thread post 00:00:01 to the record-time text.
        await(() -> time.getText().toString().equals("00:00:01"));
        assertEquals(View.VISIBLE, GaugeManager.timerView.getVisibility());

        // Row 5 stops the log, hides the timer and shows a save toast with the file's path under
        // /aRacer/.
        drawer.performItemClick(null, 5, 5); // monitor_icon6
        idle();
        assertFalse(DataLogger.isLogging());
        assertEquals(View.INVISIBLE, GaugeManager.timerView.getVisibility());
        assertEquals(main.getString(R.string.dataSave) + " \"/aRacer/" + name + "\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logStopsItselfAtTwoHours() throws Exception {
        TextView time = startLogFromMonitor();
        // At 7199 s the log is still running and the timer reads 01:59:59; one more second ends
        // it, with the same save toast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(7199));
        await(() -> time.getText().toString().equals("01:59:59"));
        assertTrue(DataLogger.isLogging());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        await(() -> !DataLogger.isLogging());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.dataSave)));
    }

    @Test
    public void headerRowsReadBackAndFileList() throws Exception {
        String dir = DataLogger.getLogDirectory();
        // These EcuInfo values appear in the header as Product ID and AMP Version.
        EcuInfo.setValue("Prd_ID", 7);
        EcuInfo.setValue("AMP_ID", 3);
        PacketCodec.buildPacket(2, "RPM", "Malf0", "Cyl1_Comn_FuelPW"); // DTC bytes are not logged
        EcuParams.setValue("RPM", 3000);
        EcuParams.setValue("Cyl1_Comn_FuelPW", 2.5f);
        DataLogger.openLogFile(dir, "b");
        DataLogger.logSample(); // before the first 100 ms: no row
        // 655 samples, 100 ms apart, give rows at times 100 through 65500.
        for (int i = 0; i < 655; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            DataLogger.logSample();
        }
        DataLogger.openLogFile(dir, "a"); // closes b; a keeps only its header
        DataLogger.stopLogging();

        List<String> lines = Files.readAllLines(new File(dir, "b.log").toPath());
        String rpm = "RPM/" + EcuParams.getDisplayName("RPM");
        String fuel = "Cyl1_Comn_FuelPW/" + EcuParams.getDisplayName("Cyl1_Comn_FuelPW");
        // Header lines: title, creation date, product id, version, a stage per column (Time
        // included), then each column as name/display name. Whole values are written without
        // decimals and the float as 2.5.
        assertEquals(Arrays.asList("<aRacer APP Log Data for RaceAMP>", "Product ID:7", "AMP Version:3",
                "Stage_1,Stage_1,Stage_2", "Time," + rpm + "," + fuel, "100,3000,2.5"),
                Arrays.asList(lines.get(0), lines.get(2), lines.get(3), lines.get(4), lines.get(5), lines.get(6)));
        assertTrue(lines.get(1).startsWith("Creased Date:"));
        // Six header lines plus one line per sample.
        assertEquals(6 + 655, lines.size());

        // readLog keys each column by its header text, Time included, so three parameters logged
        // minus the DTC byte give three keys.
        HashMap<String, float[]> cols = DataLogger.readLog("b.log", null);
        assertEquals(3, cols.size());
        assertEquals(655, cols.get(rpm).length);
        assertEquals(3000f, cols.get(rpm)[654], 0);
        assertEquals(2.5f, cols.get(fuel)[0], 0);
        assertEquals(65500f, cols.get("Time")[654], 0);
        // readLastRecordTime returns the time of the last row, here 65500.
        assertEquals(65500, DataLogger.readLastRecordTime("b.log"));
        // Both appended rows are still read: the damaged row keeps its time at index 655, and the
        // over-long row yields RPM 3100 at index 656.
        Files.write(new File(dir, "b.log").toPath(), Arrays.asList("65600,x,3", "65700,3100,2.5,9"),
                java.nio.file.StandardOpenOption.APPEND); // a damaged row and one with a field too many
        cols = DataLogger.readLog("b.log", null);
        assertEquals(65600f, cols.get("Time")[655], 0);
        assertEquals(3100f, cols.get(rpm)[656], 0);
        // A header with no rows gives 0.
        assertEquals(0, DataLogger.readLastRecordTime("a.log"));

        // listLogFiles skips the .txt file and puts the newer a.log first. Its time field is the
        // last record as hh:mm:ss: 65500 ms shows as 00:01:05, and no rows shows as 00:00:00.
        new File(dir, "b.log").setLastModified(System.currentTimeMillis() - 60000);
        new File(dir, "c.txt").createNewFile();
        List<HashMap<String, String>> files = DataLogger.listLogFiles();
        assertEquals(2, files.size());
        assertEquals("a.log", files.get(0).get("fileName"));
        assertEquals("(00:00:00)", files.get(0).get("time"));
        assertEquals("b.log", files.get(1).get("fileName"));
        assertEquals("(00:01:05)", files.get(1).get("time"));
    }
}
