/*
 * Runs MainActivity's real start against a simulated ECU served over a Robolectric Bluetooth
 * socket. The bonded device and its saved address are put in place before onCreate, each ECU is
 * built on the socket the app will receive next, and that socket's connect is held so the
 * connecting state can be seen before it is released. Assertions poll: await advances simulated
 * looper time while the app's connect and reader threads run in real time. Link drops and bond
 * removal arrive as system broadcasts, and closing a blocked socket makes a reconnect attempt
 * fail.
 */
package com.lanvaVia.aRacerMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.lanvaVia.aRacerMobile.data.EcuInfo;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;
import com.lanvaVia.aRacerMobile.util.PacketCodec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import ecu.Ecu;

/** J16: the app's own start connects to the saved bonded ECU, reads it, and reconnects after a link drop. */
@RunWith(RobolectricTestRunner.class)
public class EcuLinkTest {
    /**
     * Used for the simulated device and as the saved address setting, which must still hold this
     * value after connecting.
     */
    private static final String ADDR = "00:11:22:33:44:55";
    private MainActivity activity;
    private BluetoothDevice device;
    private ShadowBluetoothSocket socket;
    private Ecu ecu;

    /** A new ECU on the socket the app gets next; its connect waits for unblockConnect. */
    private void newEcuLink() throws Exception {
        ShadowBluetoothDevice.reset(); // Robolectric hands out one socket, and a closed one cannot connect again
        // The same UUID string as the socket made to fail after the first drop.
        socket = shadowOf(device.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
        // Holds the app's connect() until connectingThenConnected releases it, so the connecting
        // icon can be observed.
        socket.blockConnect();
        // The ECU takes the socket's output sink, which gets what the app writes, and its input
        // feeder, which supplies what the app reads. The test later expects the codec to detect
        // header 2, the same value as the first argument here.
        ecu = new Ecu(2, socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        ecu.info[1] = 0x12340000; // CAL_ID; its first byte is byte 5 of the hello reply
        ecu.start();
    }

    private void connectingThenConnected() throws Exception {
        await(() -> icon() == R.mipmap.bluetooth_status_connecting);
        // The flag must stay false while connect() is blocked.
        assertFalse(BluetoothConnection.connected);
        socket.unblockConnect();
        await(() -> icon() == R.mipmap.bluetooth_status_connected);
        assertTrue(BluetoothConnection.connected);
    }

    private void set(String param, float value) {
        // Stores the raw value the ECU reports, value times gain plus offset rounded to a long, so
        // readings come back only to the parameter's resolution.
        ecu.raw.put(EcuParams.getId(param), (long) Math.round(value * EcuParams.getGain(param) + EcuParams.getOffset(param)));
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Ten seconds of wall time. Each round advances the main looper 50 ms of simulated time
        // and sleeps 10 ms so the app's own threads can progress; a condition already true returns
        // at once.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private int icon() {
        Drawable d = activity.statusImage.getDrawable();
        // 0 means no drawable has been set yet.
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Live connect threads: each runs its link's handlers on its own looper. */
    private static long linkThreads() {
        // Matching the prefix with "$" counts only frames of BluetoothConnection's nested or
        // anonymous classes; the Looper frame limits the count to threads still running a looper.
        return Thread.getAllStackTraces().keySet().stream().map(t -> Arrays.asList(t.getStackTrace())).filter(st ->
                st.stream().anyMatch(f -> f.getClassName().startsWith(BluetoothConnection.class.getName() + "$"))
                        && st.stream().anyMatch(f -> f.getClassName().equals(Looper.class.getName()))).count();
    }

    private static String setting(String name) {
        // Column 1 holds the setting name and column 2 its value; a name with no row gives null.
        Cursor c = GaugeManager.querySettings();
        while (c.moveToNext()) if (c.getString(1).equals(name)) return c.getString(2);
        return null;
    }

    @After
    public void dropLink() {
        // Runs after every test, failed ones included.
        BluetoothConnection.disconnect(); // also ends the app's reader thread
    }

    @Test
    public void homePageConnectsToSavedEcuReadsItAndReconnectsAfterLinkDrop() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(ADDR);
        shadowOf(device).setName("ECU");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        // Built without lifecycle calls, so GaugeManager can be initialised and the address saved
        // before onCreate runs.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        GaugeManager.init(start.get());
        GaugeManager.insertSetting("address", ADDR);
        // Static flags, cleared so the start begins disconnected whatever an earlier test left.
        BluetoothConnection.connected = BluetoothConnection.connecting = false;
        PacketCodec.setMode(1); // the handshake is to switch it to the ECU's header
        // The socket has to exist before setup(), because the app's connect on start receives it.
        newEcuLink();
        activity = start.setup().get();
        set("RPM", 7250);
        set("T_Eng", 85);
        set("AFR", 13.2f);
        set("Malf1", 0x05);

        // The values were set while connect() was still blocked, so the first read already sees
        // them.
        connectingThenConnected();
        // A built packet now shows header 2, so the handshake moved the codec off mode 1.
        assertEquals(2, PacketCodec.detectHeader(PacketCodec.buildPacket(3)));
        assertEquals(ADDR, setting("address"));
        assertEquals(0x12340000, EcuInfo.getValue("CAL_ID"));
        // Reads arrive on the reader thread, hence the polling. getVal must return an Integer for
        // equals(7250) to hold, and both malfunctions must be decoded.
        await(() -> EcuParams.getVal("RPM").equals(7250) && EcuParams.getActiveMalfunctions().size() == 2);
        assertEquals(85, EcuParams.getVal("T_Eng"));
        // AFR comes back as a Float; 0.01 absorbs the rounding done in set.
        assertEquals(13.2f, (Float) EcuParams.getVal("AFR"), 0.01f);
        // Malf1 was set to 0x05, binary 101: bits 0 and 2 are on, giving the messages numbered 1
        // and 3 in that order.
        assertEquals(Arrays.asList(activity.getString(R.string.DTC_Malf1_1), activity.getString(R.string.DTC_Malf1_3)),
                EcuParams.getActiveMalfunctions());

        // Idling the looper delivers the broadcast to the app before the flag and icon are
        // checked.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(BluetoothConnection.connected);
        assertEquals(R.mipmap.bluetooth_status_disconnected, icon());
        ShadowBluetoothDevice.reset(); // the ECU is off: the next connect fails
        // Made before the app retries, so the retry receives this socket and waits in connect.
        BluetoothSocket off = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        shadowOf(off).blockConnect();
        await(() -> icon() == R.mipmap.bluetooth_status_connecting);
        // Closing the blocked socket makes that pending connect fail.
        off.close();
        await(() -> linkThreads() == 0); // neither the dropped link's thread nor the failed one stays
        assertFalse(BluetoothConnection.connected);
        // A fresh ECU and socket for the next retry; the new RPM of 8000 proves reads resumed on
        // the new link.
        newEcuLink();
        set("RPM", 8000);
        connectingThenConnected();
        await(() -> EcuParams.getVal("RPM").equals(8000));

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE); // the bond is removed: polls stop
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Four simulated seconds give any scheduled reconnect time to run; the link must still be
        // down afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(BluetoothConnection.connected);
    }
}
