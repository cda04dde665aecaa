package com.lanvaVia.aRacerMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.util.ScreenUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * First Page checkable listview adapter
 */
public class SettingsAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static because the static listener classes below read it by tag position; each constructor
     * call replaces it, so listeners see the list of the most recently built adapter.
     */
    private static ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private LayoutInflater inflater;
    private ValueClickListener itemClickListener;
    private ToggleListener checkedListener;

    /**
     * Each map needs "text", "val", a Boolean "toggleButton", "switchTextOn" and "switchTextOff";
     * Integer or String vals also need "unit".
     */
    public SettingsAdapter(Context context, ArrayList<HashMap<String, Object>> items,
                           ValueClickListener valueListener, ToggleListener checkedListener) {
        this.context = context;
        this.items = items;
        itemClickListener = valueListener;
        this.checkedListener = checkedListener;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Get Each Counts
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Get Each Items
     */
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * Get Each Items ID
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Generate Every Item View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // Declare a view holder
        MonitorViewHolder viewHolder;
        // Check current view exist or not
        if (convertView == null) {
            // View not exist,
            // Generate a new view holder
            viewHolder = new MonitorViewHolder();
            // Inflate the item layout
            convertView = inflater.inflate(R.layout.item_monitor_drawer_page1, null);
            // Get each child view in layout, according resource ID
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            viewHolder.value = (TextView) convertView.findViewById(R.id.editText);

            viewHolder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton1);


            // Save view holder in temporary view tag
            convertView.setTag(viewHolder);

            // Only on 4:3 and 8:5 screens, and only once per inflated row, the value box is
            // widened.
            if (ScreenUtils.isAspect4x3(context) || ScreenUtils.isAspect8x5(context)) {
                final MonitorViewHolder holder = viewHolder;
                // Posted, so it runs on the UI thread after getView has returned.
                holder.value.post(new Runnable() {

                    @Override
                    public void run() {
                        // Set right margin
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.value
                                .getLayoutParams();
                        // Right margin doubles and width grows by half, e.g. margin 8 and width
                        // 100 become 16 and 150.
                        params.rightMargin = params.rightMargin * 2;
                        // Set width
                        params.width = (int) (params.width * 1.5);
                        holder.value.setLayoutParams(params);
                    }

                });

            }
        } else {
            // View already exist, get view holder directly
            viewHolder = (MonitorViewHolder) convertView.getTag();
        }

        // Set text and value on UI
        viewHolder.text.setText(items.get(position).get("text").toString());

        // Check item is boolean or not
        if (items.get(position).get("val") instanceof Boolean) {
            // Is boolean, doesn't show value
            if (!(Boolean) items.get(position).get("val")) {
                viewHolder.value.setVisibility(View.GONE);
            } else {
                // A recycled row shows the empty box of a new row, with nothing to click.
                viewHolder.value.setVisibility(View.VISIBLE);
                viewHolder.value.setText("");
                viewHolder.value.setOnClickListener(null);
            }
        } else if (items.get(position).get("val") instanceof Integer
                || items.get(position).get("val") instanceof String) {
            // Show value
            viewHolder.value.setVisibility(View.VISIBLE);
            // With a deviation, val must be an Integer; casting to float keeps the decimals, e.g.
            // val 125 and deviation 10 show "12.5" plus the unit.
            if (items.get(position).get("deviation") != null) {
                viewHolder.value.setText(
                        (float) ((int) items.get(position).get("val")) / ((int) items.get(position).get("deviation"))
                                + items.get(position).get("unit").toString());
            } else {
                String val = items.get(position).get("val").toString() + items.get(position).get("unit").toString();
                viewHolder.value.setText(val);
            }
            // ValueClickListener finds the item through this position tag; it is reset on every
            // bind, so a recycled row points at its current item.
            viewHolder.value.setOnClickListener(itemClickListener);
            viewHolder.value.setTag(position);
        }

        // toggleButton must be a non-null Boolean; unboxing null throws.
        viewHolder.toggle.setChecked((Boolean) items.get(position).get("toggleButton"));
        viewHolder.toggle.setTextOn(items.get(position).get("switchTextOn").toString());
        viewHolder.toggle.setTextOff(items.get(position).get("switchTextOff").toString());
        // A click listener, so only user taps are reported, not the setChecked call above.
        viewHolder.toggle.setOnClickListener(checkedListener);
        viewHolder.toggle.setTag(position);


        return convertView;

    }


    /**
     * Abstract Class For Page 1 value controller, passes the clicked item to onItemClick
     */
    public static abstract class ValueClickListener implements View.OnClickListener {

        public abstract void onItemClick(HashMap item, int position, View view);

        @Override
        public void onClick(View view) {
            // Looks the item up in the shared static list by the view's Integer tag; a view
            // without one throws.
            onItemClick(items.get((int) view.getTag()), (int) view.getTag(), view);
        }
    }


    /***  Abstract Class For Page 1 Switch controller */
    public static abstract class ToggleListener implements View.OnClickListener {

        public abstract void onItemChecked(HashMap item, int position, CompoundButton compoundButton, boolean isCheck);

        @Override
        public void onClick(View view) {
            // isChecked already reflects the new state, since ToggleButton flips itself before
            // calling onClick.
            onItemChecked(items.get((int) view.getTag()), (int) view.getTag(), ((CompoundButton) view), ((CompoundButton) view).isChecked());
        }
    }

    /**
     * Every Item View Holders
     */
    public class MonitorViewHolder {

        public TextView text;
        public TextView value;
        public ToggleButton toggle;
    }
}
