/*
 * Shows the basic and acceleration fuel settings as a list fed to SettingItemAdapter from the
 * items rows, logging the position of any tapped row. After inflating, it gives MainActivity this
 * page's bluetooth_status image and then asks BluetoothConnection to report its current state.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.adapter.SettingItemAdapter;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;

import java.util.ArrayList;
import java.util.HashMap;

public class FuelAdjustmentFragment extends Fragment{
    private ListView listView;
    /**
     * Each row is a map read by SettingItemAdapter: text is the label, showType "Text" marks a
     * value row, val is the number (100 here) and unit is the suffix string, " %" with a leading
     * space.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>(){
        {
            add(new HashMap<String, Object>(){{put("text","基礎油量設定"); put("showType", "Text");put("val",100);put("unit"," %"); }});
            add(new HashMap<String, Object>(){{put("text","加速油量設定"); put("showType", "Text");put("val",100);put("unit"," %"); }});

        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.page_adjustment_page3, container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new SettingItemAdapter(getActivity(),items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, //代表發生點擊動作的 AdapterView，即發生點擊動作的 ListView
                                    View v, int position, long id) {
                System.out.println(position);
            }
        });



        ((MainActivity) getActivity()).statusImage = (ImageView) v.findViewById(R.id.bluetooth_status);
        // Called only after statusImage has been set, so the state notification comes once the
        // activity holds this page's image.
        BluetoothConnection.notifyState();

        return v;
    }


}
