/*
 * Shows the quick-shift options as rows fed to SettingItemAdapter: an on/off switch, two two-way
 * choices and a cut time. It logs the position of a tapped row, then passes this page's
 * bluetooth_status image to MainActivity and asks BluetoothConnection to report its state.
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

public class ShiftSettingsFragment extends Fragment{
    private ListView listView;
    /**
     * "RadioGroup" rows pick between textOff and textOn through "checked": false selects the first
     * (IGN, Com), true the second (Inj, Ten).
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>(){
        {
            // ToggleButton row whose checked value gives the starting switch state, on here.
            add(new HashMap<String, Object>(){{put("text","快排功能開關");put("showType", "ToggleButton");put("checked",true); }});
            // Cut method starts on IGN, because checked is false.
            add(new HashMap<String, Object>(){{put("text","動力截斷方式");put("showType", "RadioGroup");put("checked",false); put("textOff","IGN");put("textOn","Inj"); }});
            // Trigger condition starts on Ten, because checked is true.
            add(new HashMap<String, Object>(){{put("text","觸發條件");put("showType", "RadioGroup");put("checked",true); put("textOff","Com");put("textOn","Ten"); }});
            // Cut time is a Text row: val 50 with the unit " ms", which has a leading space.
            add(new HashMap<String, Object>(){{put("text","截斷時間設定");put("showType", "Text");put("val",50); put("unit", " ms"); }});
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.page_adjustment_page5, container, false);

        listView = (ListView) v.findViewById(R.id.listView);
        // The adapter gets this fragment's own items list, so each page keeps its own row maps.
        listView.setAdapter(new SettingItemAdapter(getActivity(),items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, //代表發生點擊動作的 AdapterView，即發生點擊動作的 ListView
                                    View v, int position, long id) {
                System.out.println(position);
            }
        });



        ((MainActivity) getActivity()).statusImage = (ImageView) v.findViewById(R.id.bluetooth_status);
        // Called after statusImage is assigned, so the state notification comes once the activity
        // holds this page's image.
        BluetoothConnection.notifyState();

        return v;
    }


}
