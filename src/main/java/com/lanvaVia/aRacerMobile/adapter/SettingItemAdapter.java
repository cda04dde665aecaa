package com.lanvaVia.aRacerMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.lanvaVia.aRacerMobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Each Page ListView Adapter
 * <p>
 * Shows items as text, toggle button or radio group
 */
public class SettingItemAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself, not a copy.
     */
    private ArrayList<HashMap<String, Object>> items = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * Each map needs "showType" and "text"; "Text" rows also need "val" and "unit", "ToggleButton"
     * rows a Boolean "checked", and "RadioGroup" rows "textOff", "textOn" and a Boolean "checked".
     * A missing key throws NullPointerException.
     */
    public SettingItemAdapter(Context context, ArrayList<HashMap<String, Object>> items) {
        this.context = context;
        this.items = items;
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
     * One view type per showType, so a recycled row only ever shows a row of its own type
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        return Arrays.asList("Text", "ToggleButton", "RadioGroup").indexOf(items.get(position).get("showType").toString()) + 1;
    }

    /**
     * Generate Every Item View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declare a view holder
        PageViewHolder viewHolder;
        // Check current view exist or not
        if (convertView == null) {
            // View not exist,
            // Generate a new view holder
            viewHolder = new PageViewHolder();
            // Inflate the item layout
            convertView = inflater.inflate(R.layout.item_adjustment_page, null);
            // Get each child view in layout, according resource ID
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);
            viewHolder.valueText = (TextView) convertView.findViewById(R.id.editText);
            viewHolder.toggle = (ToggleButton) convertView.findViewById(R.id.toggleButton);
            viewHolder.radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup);
            viewHolder.radioOff = (RadioButton) convertView.findViewById(R.id.radioButtonOff);
            viewHolder.radioOn = (RadioButton) convertView.findViewById(R.id.radioButtonOn);

            // Get Show Type
            switch (items.get(position).get("showType").toString()) {

                // Text
                case "Text":
                    viewHolder.toggle.setVisibility(View.INVISIBLE);
                    viewHolder.radioGroup.setVisibility(View.INVISIBLE);
                    break;

                // Toggle Button
                case "ToggleButton":
                    viewHolder.valueText.setVisibility(View.INVISIBLE);
                    viewHolder.radioGroup.setVisibility(View.INVISIBLE);
                    break;

                // Radio Group
                case "RadioGroup":
                    viewHolder.valueText.setVisibility(View.INVISIBLE);
                    viewHolder.toggle.setVisibility(View.INVISIBLE);
                    break;

                // Any other showType leaves all three value widgets visible.
                default:
                    break;

            }

            convertView.setTag(viewHolder);

        } else {
            // View already exist, get view holder directly
            viewHolder = (PageViewHolder) convertView.getTag();
        }

        // Set text and value on UI
        viewHolder.text.setText(items.get(position).get("text").toString());

        // Choose how to show each item
        switch (items.get(position).get("showType").toString()) {

            // Text
            case "Text":
                // Value and unit are joined with no separator, e.g. 12 and "mm" show as "12mm".
                viewHolder.valueText.setText(items.get(position).get("val").toString()
                        + items.get(position).get("unit").toString());
                break;

            // ToggleButton
            case "ToggleButton":
                // checked must be a non-null Boolean; unboxing null throws.
                viewHolder.toggle.setChecked((Boolean) items.get(position).get("checked"));
                break;

            // RadioGroup
            case "RadioGroup":
                // Set off and on text
                viewHolder.radioOff.setText(items.get(position).get("textOff").toString());
                viewHolder.radioOn.setText(items.get(position).get("textOn").toString());

                // Only one button is set checked; the RadioGroup unchecks its sibling when both
                // belong to it.
                if ((Boolean) items.get(position).get("checked")) {
                    viewHolder.radioOn.setChecked(true);
                } else {
                    viewHolder.radioOff.setChecked(true);
                }
                break;


            default:
                break;
        }

        return convertView;

    }

    /**
     * Every Item View Holders
     */
    class PageViewHolder {

        public TextView text;
        public TextView valueText;
        public ToggleButton toggle;
        public RadioGroup radioGroup;
        public RadioButton radioOff;
        public RadioButton radioOn;

    }
}
