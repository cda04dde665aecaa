/*
 * Opens the DTC page from the monitor drawer and checks its list against Malf bytes set with
 * EcuParams.setValue. Each set bit shows one message, in Malf byte order and then bit order, and
 * with no bit set the page shows the single item_NoDTC line. shown() idles one second before
 * reading rows, so the page's refresh picks up new values first.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J12 DTC page (monitor drawer icon 4): fault messages from the Malf bytes, refreshed each second. */
@RunWith(RobolectricTestRunner.class)
public class DtcTest {
    private ListView list;

    private List<String> shown() {
        // One second lets the page's periodic refresh run with the latest Malf values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<String> rows = new ArrayList<>();
        // Reads the rows as laid out children, each taken from its text view.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text)).getText().toString());
        return rows;
    }

    @Test
    public void listsActiveFaultsAndNoDtcLine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // 0x80 sets only bit 7, which maps to DTC_Malf0_8: bit k gives suffix k+1.
        EcuParams.setValue("Malf0", 0x80);
        main.findViewById(R.id.icon1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3); // monitor_icon4
        shadowOf(Looper.getMainLooper()).idle();
        list = main.findViewById(R.id.listView);
        assertEquals(Arrays.asList(main.getString(R.string.DTC_Malf0_8)), shown());

        // 0x05 sets bits 0 and 2, giving Malf2_1 and Malf2_3 after the existing Malf0 entry.
        EcuParams.setValue("Malf2", 0x05);
        assertEquals(Arrays.asList(main.getString(R.string.DTC_Malf0_8), main.getString(R.string.DTC_Malf2_1),
                main.getString(R.string.DTC_Malf2_3)), shown());

        // With every bit cleared, the list falls back to the no-DTC line.
        EcuParams.setValue("Malf0", 0);
        EcuParams.setValue("Malf2", 0);
        assertEquals(Arrays.asList(main.getString(R.string.item_NoDTC)), shown());
    }
}
