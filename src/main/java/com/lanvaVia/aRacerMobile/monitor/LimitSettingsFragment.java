/*
 * Shows the rev-limit, idle-target and three on/off fuel options as rows fed to
 * SettingItemAdapter, logging the position of any tapped row. After inflating, it passes this
 * page's bluetooth_status image to MainActivity and then asks BluetoothConnection to report its
 * state.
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

public class LimitSettingsFragment extends Fragment{
    private ListView listView;

    
    /**
     * Rows use two shapes keyed by showType: "Text" rows carry a numeric val and a unit string
     * (empty here), and "ToggleButton" rows carry a boolean checked that gives the starting switch
     * state.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>(){
        {
            // The rev limit starts at 12000 and the idle target at 0; these are the values the
            // list shows on creation.
            add(new HashMap<String, Object>(){{put("text","限轉設定"); put("showType", "Text");put("val",12000); put("unit", ""); }});
            add(new HashMap<String, Object>(){{put("text","怠速目標設定"); put("showType", "Text");put("val",0); put("unit", ""); }});
            // The three toggles start on, off and on, in the order listed.
            add(new HashMap<String, Object>(){{put("text","減速斷油設定");put("showType", "ToggleButton");put("checked",true); }});
            add(new HashMap<String, Object>(){{put("text","自動調校開關");put("showType", "ToggleButton");put("checked",false); }});
            add(new HashMap<String, Object>(){{put("text","寬域閉迴路燃油");put("showType", "ToggleButton");put("checked",true); }});
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.page_adjustment_page4, container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new SettingItemAdapter(getActivity(),items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, //代表發生點擊動作的 AdapterView，即發生點擊動作的 ListView
                                    View v, int position, long id) {
                System.out.println(position);
            }
        });



        ((MainActivity) getActivity()).statusImage = (ImageView) v.findViewById(R.id.bluetooth_status);
        // Called after statusImage is assigned, so the notification comes once the activity holds
        // this page's image.
        BluetoothConnection.notifyState();

        return v;
    }


}
