/*
 * Lets the user set a warning threshold and an on/off switch for five ECU parameters, and saves
 * them through GaugeManager. Each entry in gaugeItems is a map of label, EcuParams key, threshold,
 * unit and toggle. onCreateView fills val and toggleButton from stored monitor rows before handing
 * the list to SettingsAdapter. Tapping a value opens a SeekBar dialog; confirming it, or flipping
 * a toggle, calls refreshGauge, which rewrites the stored row and the upper or lower limit map
 * entry. Parameters whose live value is a float keep val in tenths.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.adapter.SettingsAdapter;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.ValueUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GaugeSettingFragment extends Fragment {
    private ListView   listView;
    /**
     * Built when the fragment object is constructed, so MainActivity.getInstance() must already
     * hold an activity for the label lookups. The key param is both the EcuParams key and the
     * GaugeManager key, val is the threshold and toggleButton says whether the warning is on. The
     * optional baseUnit, valType and isUnderValue keys change step size, scaling and direction.
     */
    private ArrayList<HashMap<String, Object>> gaugeItems = new ArrayList<HashMap<String, Object>>(){
        {
            add(new HashMap<String, Object>() {
                {
                    put("text", MainActivity.getInstance().getString(R.string.item_MW_RPM));
                    put("param", "RPM");
                    put("val", 10000);
                    put("unit", "");
                    put("toggleButton", false);
                    put("switchTextOn", "ON");
                    put("switchTextOff", "OFF");
                    // The RPM slider moves in steps of 100, so with a min of 0 the value 10000
                    // sits at progress 100.
                    put("baseUnit", 100);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("text", MainActivity.getInstance().getString(R.string.item_MW_EngineTemp));
                    put("param", "T_Eng");
                    put("val", 130);
                    put("unit", " \u2103");
                    put("toggleButton", false);
                    put("switchTextOn", "ON");
                    put("switchTextOff", "OFF");
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("text", MainActivity.getInstance().getString(R.string.item_MW_Speed));
                    put("param", "Vehicle_Speed");
                    put("val", 130);
                    put("unit", " Km/Hr");
                    put("toggleButton", false);
                    put("switchTextOn", "ON");
                    put("switchTextOff", "OFF");
                    // With an Integer valType the speed is edited in whole units even if the live
                    // value is a float. refreshGauge and onCreateView convert it to and from
                    // tenths for storage.
                    put("valType", Integer.class);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("text", MainActivity.getInstance().getString(R.string.item_MW_Battery));
                    put("param", "Volt_Batt_indx");
                    put("val", 110);
                    put("unit", " V");
                    put("toggleButton", false);
                    put("switchTextOn", "ON");
                    put("switchTextOff", "OFF");
                    // Marks a warning that fires below the threshold instead of above it;
                    // refreshGauge sends it as isUnderVolt "1" and writes lowerLimitMap instead of
                    // upperLimitMap.
                    put("isUnderValue", true);
                }
            });
            add(new HashMap<String, Object>() {
                {
                    put("text", MainActivity.getInstance().getString(R.string.item_MW_AFR));
                    put("param", "AFR");
                    put("val", 150);
                    put("unit", "");
                    put("toggleButton", false);
                    put("switchTextOn", "ON");
                    put("switchTextOff", "OFF");
                }
            });
        }
    };
    /**
     * Opens the threshold dialog for a tapped value. The passed view is cast to the TextView
     * showing the value, and its text is rewritten when the dialog is confirmed.
     */
    private SettingsAdapter.ValueClickListener valueListener = new SettingsAdapter.ValueClickListener() {
        @Override
        public void onItemClick(final HashMap item, final int position, View view) {
            if (item != null) {
                final TextView textView = (TextView) view;
                int val = ValueUtils.toIntSafe(item.get("val"));
                int baseUnit=1;
                if(item.get("baseUnit")!=null){
                    baseUnit = ValueUtils.toIntSafe(item.get("baseUnit"));
                }
                String param = item.get("param").toString();
                int deviation = 1;
                int max;
                // float parameters are edited in tenths
                if ((item.get("valType") != null && item.get("valType") == Float.class)
                        || (item.get("valType") == null && ValueUtils.isFloat(EcuParams.getVal(param)))) {
                    // Float limits become tenths, e.g. a max of 16.0 gives 160 here.
                    max = (int) (ValueUtils.toFloatSafe(EcuParams.getMax(param)) * 10.0F);
                    deviation = 10;
                } else {
                    max = ValueUtils.toIntSafe(EcuParams.getMax(param));
                }

                // min stays in whole units, so it is multiplied by deviation wherever it is
                // combined with values in tenths.
                final int min = (Integer) EcuParams.getMin(param);
                final SeekBar seekBar = new SeekBar(getActivity());
                // Slider positions count baseUnit steps above min. With deviation 10, min 9 and
                // max 160, the bar spans (160 - 90) / 1 = 70 steps, and val 110 starts at progress
                // 20. Integer division drops any part of a step.
                seekBar.setMax((max - min * deviation) / baseUnit);
                seekBar.setProgress((val - min * deviation) / baseUnit);
                // The title shows the range, with max turned back into units for float rows, so
                // 160 reads 16.0.
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(item.get("text") + " \uff08" + min + "\uff5e" +
                        (deviation > 1 ? Float.toString((float) max / deviation) : Integer.toString(max)) + "\uff09");
                final int unitStep = baseUnit;
                final int scale = deviation;
                // The first message converts the starting progress back the same way, e.g. (20 * 1
                // + 90) / 10 gives 11.0 followed by the unit.
                final AlertDialog dialog = builder.setMessage((deviation > 1 ?
                        Float.toString((float) (seekBar.getProgress() * baseUnit + min * deviation) / deviation) : Integer.toString(seekBar.getProgress() * baseUnit + min)) + item.get("unit").toString())
                        .setView(seekBar)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The value is rebuilt as progress * baseUnit + min, as the
                                // progress was taken. For float rows the value and min are in
                                // tenths, and the label divides it by scale.
                                item.put("val", seekBar.getProgress() * unitStep + min * scale);
                                if (scale > 1)
                                    textView.setText(ValueUtils.toFloatSafe(gaugeItems.get(position).get("val")) / scale + gaugeItems.get(position).get("unit").toString());
                                else {
                                    textView.setText(gaugeItems.get(position).get("val") + gaugeItems.get(position).get("unit").toString());
                                }
                                // The new value is saved at once; the negative button leaves val
                                // unchanged.
                                refreshGauge(position);
                            }
                        }).setNegativeButton(getString(R.string.no), null).create();
                // Keeps the message in step with the slider while dragging. It uses the same
                // formula as the positive button, so the number shown is the one that will be
                // saved.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (scale > 1)
                            dialog.setMessage((float) (min * scale + progress * unitStep) / scale + gaugeItems.get(position).get("unit").toString());
                        else {
                            dialog.setMessage(progress * unitStep + min + gaugeItems.get(position).get("unit").toString());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                dialog.show();
            }
        }
    };
    private SettingsAdapter.ToggleListener toggleListener = new SettingsAdapter.ToggleListener() {
        @Override
        public void onItemChecked(HashMap item, int position, CompoundButton compoundButton, boolean isChecked) {
            // The toggle state is written into the row before refreshGauge reads it.
            item.put("toggleButton", isChecked);
            refreshGauge(position);
        }
    };

    /**
     * Rewrites the stored setting for one row and updates GaugeManager's limit maps from it.
     * Under-value rows go to lowerLimitMap and the rest to upperLimitMap, divided by 10 when the
     * row holds tenths, so battery val 110 becomes a lower limit of 11.0. The monitor row is
     * deleted and inserted again with the value, "1" or "0" for the toggle, and the under-value
     * flag.
     */
    private void refreshGauge(int position) {
        HashMap gauge = gaugeItems.get(position);
        String param = gauge.get("param").toString();
        // Whether the limit is divided by 10 depends on the live value's type, checked on every
        // call.
        boolean isFloat = ValueUtils.isFloat(EcuParams.getVal(param));
        Object val = gauge.get("val");
        GaugeManager.deleteMonitor(param);
        String isUnderVolt = "0";
        if (gauge.get("isUnderValue") != null && (Boolean) gauge.get("isUnderValue")) {
            isUnderVolt = "1";
            if (isFloat)
                GaugeManager.lowerLimitMap.put(param, ValueUtils.toFloatSafe(gauge.get("val")) / 10.0F);
            else
                GaugeManager.lowerLimitMap.put(param, ValueUtils.toIntSafe(gauge.get("val")));
        } else {
            if (isFloat) {
                if(gauge.get("valType")!=null && gauge.get("valType") == Float.class)
                    GaugeManager.upperLimitMap.put(param, ValueUtils.toFloatSafe(gauge.get("val")) / 10.0F);
                else {
                    // Rows with no valType hold their value in tenths as well; Integer rows hold
                    // whole units.
                    GaugeManager.upperLimitMap.put(param, ValueUtils.toFloatSafe(gauge.get("val")) / (gauge.get("valType") == null ? 10.0F : 1.0F));
                }
            } else
                GaugeManager.upperLimitMap.put(param, ValueUtils.toIntSafe(gauge.get("val")));
        }
        // Stored values are in tenths for float parameters. The Integer-typed speed row is
        // multiplied by 10 here (130 is saved as "1300"), which matches the division by 10 in
        // onCreateView. Other float rows are already in tenths, and integer rows are in whole
        // units.
        GaugeManager.insertMonitor(param, ((ValueUtils.isFloat(EcuParams.getVal(param)) && gauge.get("valType") == Integer.class) ? Integer.valueOf(ValueUtils.toIntSafe(val) * 10) : val).toString(), (Boolean) gauge.get("toggleButton") ? "1" : "0", isUnderVolt);
        // With the toggle off, the stored row keeps its threshold, but neither map keeps a limit
        // for the param.
        if (!(Boolean) gauge.get("toggleButton")) {
            GaugeManager.upperLimitMap.remove(param);
            GaugeManager.lowerLimitMap.remove(param);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_monitor_drawer_page2, container, false);

        // Columns are read by position: 0 id, 1 param, 2 val as text, 3 the on flag. Each row
        // updates the first gaugeItems entry with the same param; rows for other params are
        // ignored.
        Cursor cursor = GaugeManager.queryMonitors();
        while(cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String param = cursor.getString(1);
            String val = cursor.getString(2);
            String isOn = cursor.getString(3);
            for(HashMap gauge:gaugeItems){
                if(gauge.get("param").equals(param)){
                    // For Integer-typed rows this undoes the multiplication by 10 applied on save.
                    // Integer.parseInt throws if the stored text is not a whole number.
                    if(gauge.get("valType")!=null && gauge.get("valType") == Integer.class)
                        gauge.put("val", Integer.parseInt(val)/10);
                    else
                        gauge.put("val", Integer.parseInt(val));
                    // Any stored flag other than "0" counts as on.
                    gauge.put("toggleButton", !isOn.equals("0"));
                    break;
                }
            }
        }
        cursor.close();
        // Marks rows edited in tenths with deviation 10, using the same test as valueListener, so
        // the map given to SettingsAdapter carries the scale of val.
        for(HashMap gauge:gaugeItems){
            if((gauge.get("valType")!=null && gauge.get("valType") == Float.class)
                    || (gauge.get("valType")==null && ValueUtils.isFloat(EcuParams.getVal(gauge.get("param").toString()))))
                gauge.put("deviation", 10);
        }
        listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(new SettingsAdapter(getActivity(), gaugeItems, valueListener, toggleListener));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        return view;
    }

}
