/*
 * Builds the home screen: three icons that swap in the monitor, adjustment and settings pages,
 * plus a logo that starts or stops ValueSmoother after five quick taps. On each view creation it
 * reads the gauge and monitor tables through GaugeManager, prints them, and loads every enabled
 * monitor row's limit into GaugeManager.upperLimitMap or lowerLimitMap. It then either reattaches
 * the activity's handler to an existing Bluetooth connection or starts one to the saved address.
 * Icon and logo positions are set in posted runnables once the layout has been measured, and
 * onDestroyView drops the status image handed to MainActivity.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;
import com.lanvaVia.aRacerMobile.util.ScreenUtils;
import com.lanvaVia.aRacerMobile.util.ValueSmoother;
import com.lanvaVia.aRacerMobile.util.ValueUtils;

import java.util.Objects;

public class HomeFragment extends Fragment implements View.OnClickListener
{

    /**
     * Set to this in onCreateView; nothing in this class reads it.
     */
    private Fragment current;

    /**
     * Shared click handler for the three icons; any other view id does nothing.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.icon1:
                ((MainActivity)getActivity()).replaceFragment(new MonitorFragment());
                break;
            case R.id.icon2:
                ((MainActivity)getActivity()).replaceFragment(new AdjustmentFragment());
                break;
            case R.id.icon3:
                ((MainActivity)getActivity()).replaceFragment(new SettingFragment());
                break;


        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ((MainActivity) getActivity()).hideActionBar();
        // The layout is looked up by name through ScreenUtils rather than by a fixed R.layout
        // constant.
        View v = inflater.inflate(ScreenUtils.getLayoutId(getActivity(),"page_index"), container, false);
        // icon1 and icon3 are final because the posted positioning runnables below capture them;
        // icon2 is only given the listener.
        final View icon1 = v.findViewById(R.id.icon1);
        View icon2 = v.findViewById(R.id.icon2);
        final View icon3 = v.findViewById(R.id.icon3);

        icon1.setOnClickListener(this);
        icon2.setOnClickListener(this);
        icon3.setOnClickListener(this);

        ((MainActivity) getActivity()).statusImage = (ImageView) v.findViewById(R.id.bluetooth_status);
        current = this;


        StringBuilder gaugeRows = new StringBuilder("RESULT: \n");
        // Columns are read by index: 0 id, 1 gauge name, 2 parameter name, then portrait X, Y and
        // size at 3 to 5 and landscape X, Y and size at 6 to 8.
        Cursor gaugeCursor = GaugeManager.queryGauges();
        while(gaugeCursor.moveToNext()){
            int    id = gaugeCursor.getInt(0);
            String gaugeName   = gaugeCursor.getString(1);
            String paraName1 = gaugeCursor.getString(2);
            String portraitX = gaugeCursor.getString(3);
            String portraitY = gaugeCursor.getString(4);
            String portraitSize = gaugeCursor.getString(5);
            String landscapeX = gaugeCursor.getString(6);
            String landscapeY = gaugeCursor.getString(7);
            String landscapeSize = gaugeCursor.getString(8);
            gaugeRows.append(id).append("\t: ");
            gaugeRows.append(gaugeName).append("\t: ");
            gaugeRows.append(paraName1).append("\t: ");
            gaugeRows.append(portraitX).append("\t: ");
            gaugeRows.append(portraitY).append("\t: ");
            gaugeRows.append(portraitSize).append("\t: ");
            gaugeRows.append(landscapeX).append("\t: ");
            gaugeRows.append(landscapeY).append("\t: ");
            gaugeRows.append(landscapeSize).append("\t: ");
            gaugeRows.append("\n");
        }
        // Both cursors are closed right after their loops; no other code holds them.
        gaugeCursor.close();

        System.out.println("∨------ Gauge SQL DATA -------");
        System.out.println(gaugeRows);
        System.out.println("∧-----------------------");

        StringBuilder monitorRows = new StringBuilder("RESULT: \n");
        // Monitor rows are read as id, parameter, max, enable flag and map type at indexes 0 to 4.
        Cursor monitorCursor = GaugeManager.queryMonitors();
        while(monitorCursor.moveToNext()){
            int    id = monitorCursor.getInt(0);
            String param   = monitorCursor.getString(1);
            String max = monitorCursor.getString(2);
            String enable = monitorCursor.getString(3);
            String mapType = monitorCursor.getString(4);
            // Enabled monitor rows are loaded into one of two maps: mapType "0" goes to upperLimitMap,
            // anything else to lowerLimitMap.
            if(!enable.equals("0")){
                // The parameter's current value decides the stored type: for a float parameter max
                // is divided by 10, so "125" is stored as 12.5F, while an integer parameter keeps
                // "12000" as Integer 12000. A max that does not parse throws from parseFloat or
                // parseInt.
                if (ValueUtils.isFloat(EcuParams.getVal(param))){
                    if (mapType.equals("0"))
                        GaugeManager.upperLimitMap.put(param,Float.parseFloat(max)/10F);
                    else
                        GaugeManager.lowerLimitMap.put(param,Float.parseFloat(max)/10F);
                }else {
                    if (mapType.equals("0"))
                        GaugeManager.upperLimitMap.put(param,Integer.parseInt(max));
                    else
                        GaugeManager.lowerLimitMap.put(param,Integer.parseInt(max));
                }
            }
            // Every row is printed, including disabled ones that were skipped above.
            monitorRows.append(id).append("\t: ");
            monitorRows.append(param).append("\t: ");
            monitorRows.append(max).append("\t: ");
            monitorRows.append(enable).append("\t: ");
            monitorRows.append(mapType).append("\t: ");
            monitorRows.append("\n");
        }
        monitorCursor.close();

        System.out.println("∨------ Monitor SQL DATA -------");
        System.out.println(monitorRows);
        System.out.println("∧-----------------------");

        System.out.println(GaugeManager.upperLimitMap.toString());

        System.out.println(GaugeManager.lowerLimitMap.toString());

        // runOnUiThread runs the block at once when already on the UI thread, which is where
        // onCreateView is called.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An existing connection counts if no device object is held or the device name
                // matches deviceName; then only the activity's handler is reattached and the state
                // reported again.
                if (BluetoothConnection.connected &&
                        (BluetoothConnection.device == null ||
                        Objects.equals(BluetoothConnection.device.getName(), BluetoothConnection.deviceName)))
                {
                    if (BluetoothConnection.connected){
                        BluetoothConnection.setStatusHandler(((MainActivity) getActivity()).messageHandler);
                        BluetoothConnection.notifyState();
                    }
                }else{
                    // Otherwise a new connection is attempted only with the adapter present and
                    // on, a saved address whose device is bonded, and no connection already in
                    // progress. The handler is set before selectDevice, and schedulePoll(0) is
                    // called last.
                    if (BluetoothConnection.isAdapterAvailable() && BluetoothConnection.isEnabled()){
                        String address = ((MainActivity) getActivity()).address;
                            if (address != null &&
                                    BluetoothConnection.getDeviceByAddress(address) != null &&
                                    BluetoothConnection.getDeviceByAddress(address).getBondState() == BluetoothDevice.BOND_BONDED &&
                                    !BluetoothConnection.connecting)
                            {
                                BluetoothConnection.setStatusHandler(((MainActivity) getActivity()).messageHandler);
                                BluetoothConnection.notifyState();
                                BluetoothConnection.selectDevice(address);
                                BluetoothConnection.schedulePoll(0);
                            }
                    }

                }

            }
        });

        // Five quick taps on the logo toggle the simulated values
        final long[] firstClickTime = {0};
        // One-element arrays let the anonymous listener change values captured from this method.
        final int[] clickCount = {0};
        final ImageView logoImage = (ImageView) v.findViewById(R.id.logo_img);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(clickCount[0] == 0){
                    firstClickTime[0] = System.currentTimeMillis();
                }
                clickCount[0]++;
                // The window is 600 ms from the first tap. A tap arriving later resets the count
                // to 0 without becoming the new first tap, so the tap after it starts the next
                // window; taps at 0, 100, 200, 300 and 400 ms reach 5 and toggle.
                if(System.currentTimeMillis() - firstClickTime[0] > 600){
                    clickCount[0] = 0;
                }
                if(clickCount[0] >= 5){
                    if(ValueSmoother.isRunning()){
                        ValueSmoother.stop();
                        Toast.makeText(getActivity(),"停止模擬數值", Toast.LENGTH_SHORT).show();
                    }else{
                        ValueSmoother.start();
                        Toast.makeText(getActivity(),"開始模擬數值", Toast.LENGTH_SHORT).show();
                    }
                    clickCount[0] = 0;
                }
            }
        });

        final LinearLayout iconLayout = (LinearLayout) v.findViewById(R.id.icon_layout);
        // Posting to iconLayout defers the work until after layout, when getHeight returns the
        // measured size instead of 0.
        iconLayout.post(new Runnable() {
            public void run() {
                icon1.post(new Runnable() {
                    public void run() {
                        // Puts icon1's bottom edge on the layout's vertical middle.
                        icon1.setY(iconLayout.getHeight()/2 - icon1.getHeight());
                    }
                });
                icon3.post(new Runnable() {
                    public void run() {
                        // Puts icon3's top 4/36 of the layout height below the middle, using
                        // integer math: a height of 720 gives 360 + 80 = 440.
                        icon3.setY(iconLayout.getHeight()/2 + iconLayout.getHeight()*4/36);
                    }
                });
                logoImage.post(new Runnable() {
                    public void run() {
                        // Queued after icon1's runnable, so it reads icon1's adjusted Y. It
                        // centers the logo between its own top and icon1's top: logo Y 100, height
                        // 200 and icon top 500 give 100 + (500 - 100 - 200) / 2 = 200.
                        logoImage.setY(logoImage.getY() + (icon1.getY() + iconLayout.getY() - logoImage.getY() - logoImage.getHeight())/2);
                    }
                });
            }
        });


        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        }


        return v;
    }

    @Override
    public void onDestroyView(){
        // Clears MainActivity's statusImage so the activity stops pointing at an image from the
        // destroyed view.
        super.onDestroyView();
        ((MainActivity) getActivity()).statusImage = null;
    }



}
