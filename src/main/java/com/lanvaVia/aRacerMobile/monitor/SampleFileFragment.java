/*
 * Lists three sample file names in a plain one-line-per-row ArrayAdapter and prints the position
 * of a tapped row. Nothing is loaded or opened from the list.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanvaVia.aRacerMobile.R;

public class SampleFileFragment extends Fragment{
    private ListView listView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.page_adjustment_page6, container, false);
        // Fixed names shown as row labels; the row position, not the name, is what the click
        // handler receives.
        String[] itemContent={"勁戰58.5mm.amp", "R3_原廠式樣.amr", "BWS_原廠式樣.amp"};

        listView = (ListView) v.findViewById(R.id.listView);
        // android.R.layout.simple_list_item_1 renders each string as a single text row.
        listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,itemContent));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, //代表發生點擊動作的 AdapterView，即發生點擊動作的 ListView
                                    View v, int position, long id) {
                System.out.println(position);
            }
        });



        return v;
    }


}
