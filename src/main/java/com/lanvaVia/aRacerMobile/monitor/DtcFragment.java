/*
 * Shows the ECU's active diagnostic trouble codes in a list and checks for changes once a second.
 * The list holds EcuParams.getActiveMalfunctions() when it has entries, otherwise a one-entry list
 * with the item_NoDTC string. A Handler runnable re-posts itself every 1000 ms and replaces the
 * adapter contents only when the codes differ. onDestroyView cancels the runnable.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;

import java.util.ArrayList;

public class DtcFragment extends Fragment{
    private ArrayList<String> dtcs;
    private ListView listView;
    private ArrayAdapter adapter;
    private Handler handler;
    private Runnable refreshTask;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_monitor_drawer_page3, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        if(EcuParams.getActiveMalfunctions().size() != 0)
            dtcs = EcuParams.getActiveMalfunctions();
        else{
            dtcs = new ArrayList<String>() {
                {
                    add(getString(R.string.item_NoDTC));
                }
            };
        }
        adapter = new ArrayAdapter<>(getActivity(), R.layout.item_setting, R.id.text, dtcs);
        listView.setAdapter(adapter);

        handler = new Handler();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // Skips the refresh when the lists are equal, or when the placeholder is shown and
                // there are still no codes. The placeholder list never equals an empty list, so
                // without the second test the adapter would be rebuilt every second.
                if(!dtcs.equals(EcuParams.getActiveMalfunctions()) && !(dtcs.get(0).equals(getString(R.string.item_NoDTC)) && EcuParams.getActiveMalfunctions().size()==0)) {
                    if(EcuParams.getActiveMalfunctions().size()!=0)
                        dtcs = EcuParams.getActiveMalfunctions();
                    else{
                        dtcs = new ArrayList<String>(){
                            {
                                add(getString(R.string.item_NoDTC));
                            }
                        };
                    }
                    adapter.clear();
                    adapter.addAll(dtcs);
                    adapter.notifyDataSetChanged();
                }

                // Re-posting gives a 1 s polling loop that lasts until onDestroyView removes it.
                handler.postDelayed(this, 1000L);
            }
        };
        handler.postDelayed(refreshTask, 1000L);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (handler != null && refreshTask != null) {
            // Removing the pending post ends the loop; otherwise run would keep firing, and
            // calling getString, after the view is destroyed.
            handler.removeCallbacks(refreshTask);
            handler = null;
            refreshTask = null;
        }
    }
}
