/*
 * Opens the settings page from home icon 3 and drives its ExpandableListView, where group 0 holds
 * Bluetooth devices and group 1 the rotate choices. Bluetooth is faked through Robolectric's
 * shadow adapter and devices; the test sends the found and bond-change broadcasts itself.
 * BluetoothConnection's static fields are set and read directly to follow picking, pairing and
 * connecting.
 */
package com.lanvaVia.aRacerMobile.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.*;
import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;
import java.time.Duration;
import java.util.Collections;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {
    private MainActivity main;
    private ExpandableListView list;

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds a shadow device with the given address, name and bond state, e.g. BOND_BONDED for an
     * already paired one.
     */
    private static BluetoothDevice device(String address, String name, int bond) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        shadowOf(d).setBondState(bond);
        return d;
    }

    private void openSetting(boolean enabled) {
        // The adapter state is set before the activity is built and the page opened, which is how
        // bluetoothOffIsShown gets the off message.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        main.findViewById(R.id.icon3).performClick();
        idle(0);
        list = main.findViewById(R.id.listView);
    }

    private void pick(int group, int child) {
        // The group is expanded first so the child has a flat position; performItemClick at that
        // position goes through the list's child-click handling.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        idle(0);
    }

    private String text(int group, int child, int id) {
        // Asks the adapter for a fresh child view instead of reading on-screen rows, so it works
        // whether or not the row has been laid out.
        return ((TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothGroupListsFindsAndPicksDevices() throws InterruptedException {
        BluetoothDevice old = device("00:11:22:33:44:55", "Old", BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(old));
        openSetting(true);
        ExpandableListAdapter a = list.getExpandableListAdapter();
        assertEquals(1, a.getChildrenCount(0));
        assertEquals("Old", text(0, 0, R.id.text));
        assertEquals(main.getString(R.string.item_Paired), text(0, 0, R.id.text2));

        idle(1000);
        // A second of looper time after opening is enough for discovery to be running.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        BluetoothDevice ecu = device("AA:BB:CC:DD:EE:FF", "ECU", BluetoothDevice.BOND_NONE);
        // The paired device and the new one sent twice still give two rows, so finding a device
        // already listed adds nothing.
        for (BluetoothDevice d : new BluetoothDevice[] {old, ecu, ecu})
            main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        idle(0);
        assertEquals(2, a.getChildrenCount(0));
        assertEquals(main.getString(R.string.item_NotPaired), text(0, 1, R.id.text2));

        BluetoothConnection.device = old;
        pick(0, 1);
        assertSame(old, BluetoothConnection.device); // the old link gets time to close
        // After two seconds of looper time the new device must be current, and the group title
        // must end with its name in full-width brackets.
        idle(2000);
        assertSame(ecu, BluetoothConnection.device);
        TextView title = a.getGroupView(0, true, null, list).findViewById(R.id.text);
        assertTrue(title.getText().toString().endsWith("（ECU）"));

        assertFalse(BluetoothConnection.connected); // pairing was started instead
        // Marking the device bonded and sending the bond broadcast should lead to a connect; the
        // loop idles 20 ms and sleeps 20 ms for up to five seconds.
        shadowOf(ecu).setBondState(BluetoothDevice.BOND_BONDED);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, ecu));
        for (long end = System.currentTimeMillis() + 5000; !BluetoothConnection.connected && System.currentTimeMillis() < end; Thread.sleep(20))
            idle(20);
        assertTrue(BluetoothConnection.connected);
        assertEquals("AA:BB:CC:DD:EE:FF", BluetoothConnection.address);
        // BluetoothConnection's fields are static, so the link is closed here rather than left
        // open for later tests.
        BluetoothConnection.disconnect();
    }

    @Test
    public void rotateChoiceIsSavedOnce() {
        openSetting(true);
        // Two picks in a row must leave one rotate row holding the last choice, "1", so a later
        // pick updates the row instead of adding one.
        pick(1, 2);
        pick(1, 1);
        assertEquals("1", main.rotation);
        assertTrue(((CompoundButton) list.getExpandableListAdapter().getChildView(1, 1, false, null, list).findViewById(R.id.radio)).isChecked());
        Cursor c = GaugeManager.querySettings();
        int rows = 0;
        while (c.moveToNext())
            if (c.getString(1).equals("rotate")) {
                rows++;
                assertEquals("1", c.getString(2));
            }
        assertEquals(1, rows);
    }

    @Test
    public void bluetoothOffIsShown() {
        openSetting(false);
        assertEquals(main.getString(R.string.item_BluetoothNotOpen), text(0, 0, R.id.text));
    }
}
