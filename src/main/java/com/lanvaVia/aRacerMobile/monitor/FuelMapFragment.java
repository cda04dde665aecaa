/*
 * Builds the adjustment page from page_adjustment_page1, hands its Bluetooth status icon to
 * MainActivity as statusImage, then calls BluetoothConnection.notifyState().
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;

/**
 * Fuel map page of the adjustment menu with the Bluetooth status icon.
 */
public class FuelMapFragment extends Fragment{

    /**
     * Casting getActivity() ties this page to MainActivity; attached anywhere else it throws
     * ClassCastException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.page_adjustment_page1, container, false);

        ((MainActivity) getActivity()).statusImage = (ImageView) v.findViewById(R.id.bluetooth_status);
        // Runs after statusImage points at this page's icon, so any update it causes lands on the
        // icon now shown.
        BluetoothConnection.notifyState();

        return v;
    }


}
