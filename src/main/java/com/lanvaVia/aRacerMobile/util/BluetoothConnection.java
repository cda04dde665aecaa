/*
 * Manages a single Bluetooth serial link to one chosen device, entirely through static state that
 * every method shares. init must run first: it stores the activity and adapter, registers the
 * broadcast receiver and builds the Handler that turns state codes into on-screen messages. After
 * a device is picked, schedulePoll keeps calling bondAndConnect until connected. bondAndConnect
 * either starts pairing or, for a bonded device, opens an RFCOMM socket on a worker thread with
 * its own Looper. That thread then starts SocketThread to read replies, runs the alternating
 * handshake, sends a queue of packets and finally repeats one packet forever. The receiver reacts
 * to bond changes and link drops by polling or reconnecting, and disconnect() tears the link down
 * and quits that worker Looper.
 */
package com.lanvaVia.aRacerMobile.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothConnection {
    /**
     * Single receiver for every action added in init, dispatched by comparing the action string.
     * Found devices reach deviceHandler as a what=1 message whose obj is the BluetoothDevice, and
     * only when the device has a name.
     */
    private static final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver()  {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            //找到設備
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.i("Bluetooth", "Device found \t" + device.getName());
                // Unnamed devices are filtered out here, so the device list handler never sees a
                // null name.
                if(deviceHandler != null && device != null && device.getName() != null){
                    Message msg = deviceHandler.obtainMessage(1, device);
                    deviceHandler.sendMessage(msg);
                }
            } //搜索設備開始
            else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Log.i("Bluetooth", "Discovery started");
            } //搜索設備結束
            else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i("Bluetooth", "Discovery finished");
                if(searching){
                    // Restarts discovery 3 s after it ends while a search is active. While pairing
                    // is in progress the runnable re-posts itself every 5 s instead, so discovery
                    // does not compete with bonding. The searching flag is only tested when the
                    // broadcast arrives.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(bonding){
                                new Handler().postDelayed(this, 5000);
                            } else {
                                startDiscovery();
                            }

                        }
                    }, 3000);
                }
            } //配對狀態改變
            else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Inside this method, device is the broadcast's device; the selected target is
                // always written as BluetoothConnection.device.
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        Log.i("Bluetooth", "取消配對");
                        bonding = false;
                        // Clearing device when a bond is removed leaves a later poll no target, so
                        // the poll stops until a device is selected again.
                        BluetoothConnection.device = null;
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.i("Bluetooth", "正在配對......");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.i("Bluetooth", "完成配對");
                        bonding = false;
                        // The selected device is now bonded: poll again so it connects.
                        if(BluetoothConnection.device != null && BluetoothConnection.device.getAddress().equals(device.getAddress()) && !connected){
                            schedulePoll(0);
                        }
                        break;
                }
            }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                Log.i("Bluetooth", "Device is now connected");
            //搜索設備結束
            }else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                Log.i("Bluetooth", "Done searching");
            }else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
                Log.i("Bluetooth", "Device is about to disconnect");
            }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                Log.i("Bluetooth", "Device has disconnected");
                // Only a disconnect from the selected device triggers a reconnect; ACL drops from
                // other devices are ignored. The periodic send is cancelled first so it
                // does not write to a closed stream.
                if(BluetoothConnection.device != null && BluetoothConnection.device.getAddress().equals(device.getAddress())){
                    cancelPeriodicSend();
                    if(BluetoothConnection.device != null){
                        try {
                            // disconnect() clears connected first, so reconnect() skips its own
                            // disconnect and only schedules a poll 3 s later.
                            disconnect();
                            reconnect();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };
    /**
     * The current target; polling and connecting read it, and null means there is nothing to
     * connect to.
     */
    public static BluetoothDevice device;
    /**
     * deviceName and address are copied from the device at connect time. deviceName prefixes the
     * status messages.
     */
    public static String deviceName = "";
    public static String address = "";
    private static Handler stateHandler;
    private static BluetoothAdapter adapter;
    private static Handler statusHandler;
    /**
     * Last code passed to setState, from 1 to 5, each matching one status string in stateHandler.
     */
    private static int state;
    /**
     * Lets stateHandler show each state change once, even when the same code is set repeatedly.
     */
    private static int lastState;
    private static Set<BluetoothDevice> bondedDevices;
    private static BluetoothSocket socket;
    private static InputStream inputStream;
    private static OutputStream outputStream;
    /**
     * SocketThread's read loop keeps running only while this field still points at that thread.
     */
    private static SocketThread socketThread;
    private static FragmentActivity activity;
    private static Handler deviceHandler;
    /**
     * Packets that sendQueued sends in order once the handshake ends; cleared before each new
     * handshake.
     */
    private static ArrayList<byte[]> packetList = new ArrayList<>();
    private static boolean writing = false;
    private static Handler periodicHandler;
    private static Runnable periodicRunnable;
    public static boolean connected = false;
    public static boolean connecting = false;
    private static boolean searching = false;
    private static Runnable pollRunnable;
    public static int sendIntervalMs = 100;
    /**
     * Created when the class is initialized, so it posts to the Looper of the thread that first
     * loads the class.
     */
    private static final Handler pollHandler = new Handler();
    /**
     * Stays 0 until SocketThread sees a qualifying handshake reply; the nonzero value ends
     * initSequence and is passed to PacketCodec.setMode.
     */
    private static int initStep = 0;
    /**
     * SocketThread only checks incoming data for a handshake reply while this is true.
     */
    private static boolean waitingInit = false;
    /**
     * True from a createBond call until a BOND_NONE or BOND_BONDED broadcast; while true, the
     * discovery restart waits.
     */
    private static boolean bonding = false;
    /**
     * Looper of the connect thread that succeeded; the handshake, queue and periodic-send handlers
     * run on it, and disconnect() quits it.
     */
    private static Looper linkLooper;

    private static void startDiscovery(){
        adapter.startDiscovery();
    }

    private static void cancelDiscovery(){
        if(isAdapterAvailable()){
            adapter.cancelDiscovery();
        }
    }

    /**
     * createBond, cancelBondProcess and removeBond find the public method by name on the device's
     * runtime class and invoke it. Lookup and invocation failures reach the caller as the declared
     * exceptions.
     */
    private static boolean createBond() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = device.getClass().getMethod("createBond");
        return (boolean) method.invoke(device);
    }
    private static boolean cancelBondProcess() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = device.getClass().getMethod("cancelBondProcess");
        return (boolean) method.invoke(device);
    }
    private static boolean removeBond() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = device.getClass().getMethod("removeBond");
        return (boolean) method.invoke(device);
    }

    /**
     * Clears both fields even when nothing was scheduled, so it can be called before every connect
     * attempt.
     */
    private static void cancelPeriodicSend(){
        if(periodicHandler != null && periodicRunnable != null){
            periodicHandler.removeCallbacks(periodicRunnable);
        }
        periodicHandler = null;
        periodicRunnable = null;
    }

    /**
     * A null address returns null rather than being passed on; getRemoteDevice throws
     * IllegalArgumentException for a malformed address.
     */
    public static BluetoothDevice getDeviceByAddress(String address){
        if(address == null){
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    /**
     * Runs init again with the activity stored by the last init call.
     */
    public static void reinitialize() {
        init(activity);
    }

    public static void schedulePoll(int interval) {
        // Every call replaces pollRunnable, and the retries below post whatever pollRunnable is
        // current at that moment. A still-pending earlier post is removed first, so calling this
        // twice leaves one chain of polls.
        pollHandler.removeCallbacks(pollRunnable);
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Attempts only when Bluetooth is on, no link exists and a target is set. In the
                // BOND_NONE and BOND_BONDING paths bondAndConnect never runs the callback, so the
                // chain pauses until the bond-state receiver calls schedulePoll(0).
                if (isEnabled() && !connected && device != null) {
                    bondAndConnect(new Runnable() {
                        @Override
                        public void run() {
                            if (!connected) {
                                // Runs on the connect thread after each attempt. For example, a
                                // connect that fails at time t posts the next poll for t + 3000 ms
                                // onto pollHandler's own Looper.
                                pollHandler.postDelayed(pollRunnable, 3000);
                            }
                        }
                    });
                } else if (!isEnabled()) {
                    // While Bluetooth is off the user is shown the wait-to-open message, and the
                    // adapter is checked again every 10 s. When it is enabled and already
                    // connected, or no device is selected (its bond was removed), nothing is
                    // re-posted.
                    setState(5);
                    pollHandler.postDelayed(pollRunnable, 10000);
                }
            }
        };
        pollHandler.postDelayed(pollRunnable, interval);
    }

    /**
     * Only sets the target; nothing connects until schedulePoll runs.
     */
    public static void setDevice(BluetoothDevice device){
        BluetoothConnection.device = device;
    }


    /**
     * Receives what=1 messages carrying each named device found during discovery.
     */
    public static void setDeviceHandler(Handler handler){
        deviceHandler = handler;
    }

    /**
     * When the adapter is missing or switched off, only activity and adapter are set: the receiver
     * is not registered and stateHandler stays unset.
     */
    public static void init(FragmentActivity activity){
        BluetoothConnection.activity = activity;
        adapter = BluetoothAdapter.getDefaultAdapter();
        if (isAdapterAvailable() && isEnabled()) {
            bondedDevices = getBondedDevices();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            //設定廣播監聽狀態

            BluetoothConnection.activity.registerReceiver(bluetoothReceiver, filter);
            // Built on the thread calling init, so the DialogHelper calls run there even though
            // setState is often called from the connect thread. The message carries nothing; it
            // reads the static state when handled. If two setState calls land before the message
            // runs, only the later state is shown, and setState(5) every 10 s while Bluetooth is
            // off shows its message once.
            stateHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if(lastState != state){
                        lastState = state;
                        String msgStr;
                        switch(state){
                            case 1:
                                msgStr = deviceName + " " + MainActivity.getInstance().getString(R.string.bt_Status_Connecting);
                                DialogHelper.showBlueMessage(msgStr);
                                break;
                            case 2:
                                msgStr = deviceName + " " + MainActivity.getInstance().getString(R.string.bt_Status_Connected);
                                DialogHelper.showGreenMessage(msgStr);
                                break;
                            case 3:
                                msgStr = deviceName + " " + MainActivity.getInstance().getString(R.string.bt_Status_Disconnected);
                                DialogHelper.showRedMessage(msgStr);
                                break;
                            case 4:
                                msgStr = deviceName + " " + MainActivity.getInstance().getString(R.string.bt_Status_ConnectFailed);
                                DialogHelper.showRedMessage(msgStr);
                                break;
                            case 5:
                                msgStr = MainActivity.getInstance().getString(R.string.bt_Status_WaitOpen);
                                DialogHelper.showRedMessage(msgStr);
                                break;
                        }
                    }
                    super.handleMessage(msg);
                }
            };
        }
    }

    /**
     * Writes run on the caller's thread, because write is a plain method on the thread object.
     * When there is no link, the bytes are dropped silently.
     */
    public static void sendBytes(byte[] bytes){
        if(connected && socketThread != null){
            socketThread.write(bytes);
        }
    }



    /**
     * notifyState sends this handler an empty message whose what is the current state code.
     */
    public static void setStatusHandler(Handler handler){
        statusHandler = handler;
    }

    /**
     * Only records the target and refreshes bondedDevices; no connect is started. On a null device
     * the saved "address" setting is removed.
     */
    public static void selectDevice(String deviceAddress){
        bondedDevices = getBondedDevices();
        device = adapter.getRemoteDevice(deviceAddress);
        if(device == null){
           Log.e("Bluetooth", deviceAddress + " is not find");
           GaugeManager.deleteSetting("address");
        }
    }
    public static boolean isAdapterAvailable(){
        return adapter != null;
    }

    /**
     * Reads the adapter directly, so init must have set a non-null adapter first.
     */
    public static boolean isEnabled(){
        return adapter.isEnabled();
    }

    /**
     * The user's answer comes back to the activity's onActivityResult with request code 225.
     */
    public static void requestEnable(){
        //開啟藍芽
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);
        activity.startActivityForResult(enableBtIntent, 225);
    }

    private static void bondAndConnect(final Runnable callback){
        // Captured so the delayed re-bond below targets this same device and puts it back into the
        // field, even if device changed in the 500 ms gap.
        final BluetoothDevice requestedDevice = device;
        // BOND_NONE starts pairing and returns without connecting; the bond-state receiver polls
        // again once the bond is made. BOND_BONDING cancels the pending bond and creates it
        // again after 500 ms. The callback only runs in the BOND_BONDED path.
        switch(requestedDevice.getBondState()){
            case BluetoothDevice.BOND_NONE:
                bonding = true;
                cancelDiscovery();
                try {
                    createBond();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                break;
            case BluetoothDevice.BOND_BONDING:
                //取消進行中的配對，稍後重新配對
                try {
                    cancelBondProcess();
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            device = requestedDevice;
                            bonding = true;
                            cancelDiscovery();
                            try {
                                createBond();
                            } catch (InvocationTargetException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (NoSuchMethodException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case BluetoothDevice.BOND_BONDED:
                // Connecting blocks, so it runs on its own thread; each BOND_BONDED poll starts a
                // new one.
                Thread connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // This worker thread gets its own Looper so the Handlers created by
                        // initSequence, sendQueued and startPeriodicSend post to it. After a
                        // connect, Looper.loop() at the end keeps the thread alive to run them
                        // until disconnect() quits it; after a failed attempt the thread ends.
                        Looper.prepare();

                        if (device != null) {
                            // Keeps overlapping polls from opening a second socket; a thread that
                            // finds an attempt in progress skips to the callback and then ends.
                            if(!connecting){
                                BluetoothSocket bluetoothSocket = null;
                                try {
                                    cancelPeriodicSend();
                                    //仍在連線中
                                    connecting = true;
                                    deviceName = device.getName();
                                    address = device.getAddress();
                                    // The saved address is removed before the attempt and stored
                                    // again only after success, so a failed attempt leaves no
                                    // saved address.
                                    GaugeManager.deleteSetting("address");
                                    setState(1);
                                    //SPP
                                    UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
                                    bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                                    // connect() blocks until the link is up or throws IOException,
                                    // which leads to the failure branch below.
                                    bluetoothSocket.connect();
                                    outputStream = bluetoothSocket.getOutputStream();
                                    inputStream = bluetoothSocket.getInputStream();
                                    socket = bluetoothSocket;
                                    // Recorded only on success, so only this thread reaches
                                    // Looper.loop() at the end, and disconnect() can stop it.
                                    linkLooper = Looper.myLooper();
                                    connected = true;
                                    connecting = false;
                                    writing = false;

                                    socketThread = new SocketThread(socket);
                                    socketThread.start();
                                    Log.i("Bluetooth", device.getName() + " connect success");
                                    GaugeManager.insertSetting("address", address);

                                    // Packet 1 goes out directly before the handshake. initStep
                                    // and packetList are reset so a retry neither skips the
                                    // handshake nor resends the last link's queue.
                                    sendBytes(PacketCodec.buildPacket(1));
                                    initStep = 0;
                                    packetList.clear();
                                    // initSequence's Handler is bound to this thread's Looper, so
                                    // its first run happens only after Looper.loop() starts below.
                                    initSequence(new Runnable() {
                                        @Override
                                        public void run() {
                                            setState(2);
                                            PacketCodec.setMode(initStep);
                                            // The queue holds nine packets: five of type 6, then
                                            // 4, 7, 5 and the type 2 packet with its name list. At
                                            // 100 ms intervals these go out 100 ms to 900 ms after
                                            // the handshake ends, and the repeating type 3 packet
                                            // starts at 1000 ms.
                                            enqueue(PacketCodec.buildPacket(6));
                                            enqueue(PacketCodec.buildPacket(6));
                                            enqueue(PacketCodec.buildPacket(6));
                                            enqueue(PacketCodec.buildPacket(6));
                                            enqueue(PacketCodec.buildPacket(6));
                                            enqueue(PacketCodec.buildPacket(4));
                                            enqueue(PacketCodec.buildPacket(7));
                                            enqueue(PacketCodec.buildPacket(5));
                                            enqueue(PacketCodec.buildPacket(2, "AFR", "T_Air_indx", "SA", "RPM", "TPS_indx", "Volt_Batt_indx", "T_Eng", "TPS_Percent", "Cyl1_Comn_FuelPW", "P_Atm", "Cyl1_Eng_AP", "AFR_WBO2_CAL", "Acc_Fuel_Mult", "Miss_CRK_Cnt", "ISC_Air_Flow", "Cyl1_Injector_Period_Rate", "Cyl1_Final_VM", "Vehicle_Speed", "Malf0", "Malf1", "Malf2", "Malf3", "Malf4", "Malf5"));
                                            sendQueued(new Runnable() {
                                                @Override
                                                public void run() {
                                                    startPeriodicSend(PacketCodec.buildPacket(3));
                                                }
                                            });
                                        }
                                    });

                                } catch (IOException e) {
                                    // Resets both flags so the next poll can try again and closes
                                    // any socket that was half opened. linkLooper stays unset, so
                                    // this thread ends after the callback.
                                    connected = false;
                                    connecting = false;
                                    if(bluetoothSocket != null){
                                        try {
                                            bluetoothSocket.close();
                                        }catch (IOException closeFailed){
                                        }
                                    }
                                    Log.e("Bluetooth", device.getName() + " connect fail");

                                    Log.e("Bluetooth", e.getMessage());
                                    setState(4);
                                }
                            }

                        } else {
                            Log.e("Bluetooth", "no device");
                            setState(4);
                        }

                        // Runs in every path of the thread (connected, failed, skipped or no
                        // device), which keeps the poll chain going.
                        if(callback != null){
                            callback.run();
                        }
                        if(Looper.myLooper() == linkLooper){
                            Looper.loop();
                        }
                    }
                });
                connectThread.start();
                break;
        }
    }

    private static void enqueue(byte[] packet){
        packetList.add(packet);
    }

    /**
     * Returns the adapter's set directly as a raw Set.
     */
    public static Set getBondedDevices(){
        return adapter.getBondedDevices();
    }

    /**
     * Only sends messages, so it can be called from any thread. statusHandler gets the code at
     * once, and stateHandler shows the text on its own thread.
     */
    private static void setState(int newState){
        state = newState;
        notifyState();
        stateHandler.sendEmptyMessage(0);
    }

    //依序送出佇列中的封包，送完後執行callback
    private static void sendQueued(Runnable callback) {
        // The index sits in a one-element array so the anonymous Runnable can advance it.
        // packetList must hold at least one packet, because the first run reads index 0 before
        // checking the size.
        int[] index = new int[]{0};
        // Bound to the calling thread's Looper, which is the connect thread, so quitting
        // linkLooper also stops a queue that has not finished.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                sendBytes(packetList.get(index[0]));
                index[0]++;
                if (index[0] < packetList.size()) {
                    handler.postDelayed(this, sendIntervalMs);
                } else {
                    handler.postDelayed(callback, sendIntervalMs);
                }

            }
        }, sendIntervalMs);
    }

    private static void startPeriodicSend(final byte[] packet) {
        // Bound to the connect thread's Looper, like the other link handlers, so quitting that
        // Looper also ends the repeat.
        periodicHandler = new Handler();

        periodicRunnable = new Runnable() {
            @Override
            public void run() {
                sendBytes(packet);
                if (periodicHandler != null) {
                    periodicHandler.postDelayed(this, sendIntervalMs);
                }
            }
        };
        // The first send happens immediately and later ones every sendIntervalMs.
        // cancelPeriodicSend() stops the repeat by removing the callback and nulling periodicHandler;
        // the null check below also stops a run that was already executing.
        periodicRunnable.run();
    }

    /**
     * With searching set, the receiver keeps restarting discovery whenever it finishes, until
     * stopSearch clears the flag.
     */
    public static void startSearch(){
        searching = true;
        startDiscovery();
    }

    //交替送出101、102封包，直到收到回應設定initStep
    private static void initSequence(final Runnable callback) {
        waitingInit = true;
        // The index flips between 0 and 1. At 100 ms intervals, 101 is sent at 100 ms, 102 at 200
        // ms, 101 at 300 ms and so on. This continues until SocketThread sets initStep or
        // disconnect() quits the Looper.
        int[] index = new int[]{0};
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                if (initStep == 0) {
                    if (index[0] == 0) {
                        sendBytes(PacketCodec.buildPacket(101));
                    } else {
                        sendBytes(PacketCodec.buildPacket(102));
                    }

                    index[0]++;
                    index[0] %= 2;
                    handler.postDelayed(this, sendIntervalMs);
                } else {
                    // waitingInit is cleared before the callback, so later replies no longer
                    // change initStep.
                    waitingInit = false;
                    callback.run();
                }

            }
        }, sendIntervalMs);
    }

    public static void stopSearch(){
        searching = false;
        cancelDiscovery();
        // A bond still being made for the selected device is removed, so a stopped search leaves
        // no half-finished pairing.
        if(device != null && device.getBondState() == BluetoothDevice.BOND_BONDING){
            try{
                removeBond();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Public so a newly attached status handler can be given the current code again.
     */
    public static void notifyState(){
        if(statusHandler != null){
            statusHandler.sendEmptyMessage(state);
        }
    }

    public static void reconnect(){
        if(connected){
            disconnect();
        }
        // Always waits 3 s before the first poll; schedulePoll replaces any pending poll chain.
        schedulePoll(3000);
    }

    /**
     * Streams, the reader thread and the socket are closed in that order, and errors on close are
     * ignored. Nulling socketThread ends the reader loop at its next check. State 3 is shown only
     * when a link existed, so calling this on an idle connection shows nothing.
     */
    public static void disconnect(){
        if(inputStream != null){
            try {
                inputStream.close();
            }catch (Exception e){

            }
            inputStream = null;
        }
        if(outputStream != null){
            try {
                outputStream.close();
            }catch (Exception e){

            }
            outputStream = null;
        }
        if(socketThread != null){
            socketThread.close();
            socketThread = null;
        }
        if(socket != null){
            try {
                socket.close();
            }catch (Exception e){

            }
            socket = null;
        }
        // Ends the connect thread that ran this link's handshake and polls.
        if(linkLooper != null){
            linkLooper.quit();
            linkLooper = null;
        }
        if(device != null && connected){
            setState(3);
        }

        writing = false;
        connected = false;
    }

    /**
     * Reads from the shared static inputStream; its own socket field is only used by close().
     */
    private static class SocketThread extends Thread{
        private final BluetoothSocket socket;

        public SocketThread(BluetoothSocket socket){
            this.socket = socket;
        }

        public void close(){
            try {
                this.socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        /**
         * Runs on whichever thread calls sendBytes. If Bluetooth was switched off, the link is
         * torn down and a poll is scheduled in place of the write. A write IOException is printed
         * and leaves connected unchanged.
         */
        public void write(byte[] bytes){
            try {
                writing = true;
                if(isEnabled()){
                    outputStream.write(bytes);
                } else{
                    disconnect();
                    reconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        public void run() {

            // Runs until disconnect() drops this thread or a new connection replaces it.
            while (socketThread == this){
                // Called on every pass of the loop, whether or not any data arrived.
                DataLogger.logSample();

                byte[] buffer;
                try {
                    if(inputStream != null){
                        //看看有沒有資料連接進來
                        int bytesCount = inputStream.available();
                        if (bytesCount > 0) {
                            //如果有資料連接進來，把資料都讀進buffer裡
                            buffer = new byte[bytesCount];
                            inputStream.read(buffer);

                            Log.i("Bluetooth", "接收: " + PacketCodec.toHexString(buffer));
                            // A handshake reply must start with a header, be exactly 12 bytes long
                            // and have a nonzero byte 5. For example, a 12-byte reply with byte 5
                            // equal to 0 is ignored, and a zero result from detectHeader leaves
                            // initStep at 0.
                            if(waitingInit){
                                if(PacketCodec.hasHeader(buffer)){
                                    if(buffer.length == 12 && buffer[5] != 0){
                                        if(PacketCodec.detectHeader(buffer) != 0){
                                            initStep = PacketCodec.detectHeader(buffer);
                                        }
                                    }
                                }
                            }

                            try{
                                // Scans for headers at each offset. Byte 3 holds the payload
                                // length and the whole packet is length + 5 bytes, so a length of
                                // 16 copies 21 bytes. Byte 2 chooses the parser: 0x37 goes to
                                // parseSensorData and 0x11 to parseResponse.
                                for(int i = 0; i < buffer.length; i++){
                                    if(PacketCodec.hasHeaderAt(buffer, i)) {
                                        int len = PacketCodec.toUnsigned(buffer[i + 3]);
                                        byte[] packet = new byte[len + 5];
                                        for(int n = 0; n < packet.length; n++){
                                            packet[n] = buffer[i + n];
                                        }
                                        switch(PacketCodec.toUnsigned(packet[2])) {
                                            case 0x37:
                                                PacketCodec.parseSensorData(packet);
                                                break;
                                            case 0x11:
                                                PacketCodec.parseResponse(packet);
                                                break;
                                            default:
                                                break;
                                            }
                                            // Moving i to the packet's last byte lets the loop's
                                            // i++ land on the first byte after it. If a declared
                                            // length runs past the buffer, the exception ends the
                                            // scan and the rest of the buffer is dropped.
                                            i += (packet.length - 1);
                                    }
                                }
                            }catch (ArrayIndexOutOfBoundsException e){
                            }

                            writing = false;
                        }
                    }
                } catch (IOException e) {
                    // A read failure ends the reader thread; the thread itself does not reconnect.
                    break;
                }
            }
        }

    }
}
