/*
 * Fills an expandable settings list from an array of maps, one map per group. A group map gives
 * its header text through "title" plus "append", names the child layout in "resId", holds its
 * children in "item", and may give a chosen index in "select". Child rows are inflated from the
 * group's resId on every call and then filled in two switches. An item_setting2 row shows a plain
 * string centred, or a Bluetooth device with its name and pairing state. An item_setting3 row
 * shows a label and a radio button that is checked when its index equals "select". Group headers
 * reuse their views through a holder stored as the tag.
 */
package com.lanvaVia.aRacerMobile.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Settings Adapter, including BlueTooth device items
 */
public class SettingAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The array is held by reference. Each group's "item" entry must be an ArrayList, because
     * getChild, getChildrenCount and getChildView all cast it.
     */
    private HashMap<String, Object>[] groups;
    private LayoutInflater inflater;

    public SettingAdapter(Context context, HashMap<String, Object>[] groups) {

        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        // Because of type erasure this cast checks no element, so a String or a BluetoothDevice
        // comes back exactly as it was stored.
        return ((ArrayList<HashMap<String, Object>>) groups[groupPosition].get("item")).get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids restart at 0 in every group.
        return childPosition;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        // The holder is never stored as a tag, since this method inflates a new row on each call.
        SettingsChildHolder viewHolder = new SettingsChildHolder();

        // resId is read through toString and parseInt, so either an Integer or a numeric String
        // works. convertView is replaced, so a row recycled from a group with a different layout
        // is never shown.
        convertView = inflater.inflate(Integer.parseInt(groups[groupPosition].get("resId").toString()), null);

        // Any layout besides these two leaves the holder's fields null, and the second switch's
        // default branch does not touch them.
        switch (Integer.parseInt(groups[groupPosition].get("resId").toString())) {

            case R.layout.item_setting2:
                viewHolder.label = (TextView) convertView.findViewById(R.id.text);
                viewHolder.detail = (TextView) convertView.findViewById(R.id.text2);
                break;

            case R.layout.item_setting3:
                viewHolder.label = (TextView) convertView.findViewById(R.id.text);
                viewHolder.radio = (AppCompatRadioButton) convertView.findViewById(R.id.radio);
                break;

            default:
                break;
        }

        ArrayList<Object> items = (ArrayList<Object>) groups[groupPosition].get("item");

        switch (Integer.parseInt(groups[groupPosition].get("resId").toString())) {

            // An item that is neither a String nor a BluetoothDevice keeps the texts the layout
            // already defines.
            case R.layout.item_setting2:
                // Plain text item
                if (items.get(childPosition).getClass().isAssignableFrom(String.class)) {
                    String text = (String) items.get(childPosition);
                    viewHolder.label.setText(text);
                    // Plain strings are centred, while device names below are aligned to the left.
                    viewHolder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
                    // The detail line is cleared so a plain string shows alone.
                    viewHolder.detail.setText("");
                    // Bluetooth device, show name and bond state
                } else if (items.get(childPosition).getClass().isAssignableFrom(BluetoothDevice.class)) {
                    BluetoothDevice device = (BluetoothDevice) items.get(childPosition);
                    viewHolder.label.setText(device.getName());
                    viewHolder.label.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    // A device that is still bonding is shown as not paired; only BOND_BONDED
                    // reads as paired.
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                        case BluetoothDevice.BOND_BONDING:
                            viewHolder.detail.setText(context.getString(R.string.item_NotPaired));
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            viewHolder.detail.setText(context.getString(R.string.item_Paired));
                            break;
                        // Any other state leaves the detail text as the layout defines it.
                        default:
                            break;
                    }
                }
                break;

            case R.layout.item_setting3:
                int selectedPosition;
                // "select" may also be a numeric String; for example, "2" checks the radio of
                // child 2 only. When it is absent, the first child is checked.
                if (groups[groupPosition].get("select") != null) {
                    // Get selected item
                    selectedPosition = Integer.parseInt(groups[groupPosition].get("select").toString());
                } else {
                    // Select default
                    selectedPosition = 0;
                }
                viewHolder.label.setText(items.get(childPosition).toString());
                // Each row sets its own radio button both ways, so only the comparison with
                // selectedPosition decides which one shows as checked.
                if (selectedPosition == childPosition) {
                    viewHolder.radio.setChecked(true);
                } else {
                    viewHolder.radio.setChecked(false);
                }
                break;

            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // The child count is the size of the group's "item" list.
        return ((ArrayList<HashMap<String, Object>>) groups[groupPosition].get("item")).size();

    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group's whole map is returned, not its title.
        return groups[groupPosition];
    }

    @Override
    public int getGroupCount() {

        return groups.length;

    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;

    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        SettingsGroupHolder viewHolder;

        // Only header rows are recycled; they reuse the holder stored in the tag.
        if (convertView == null) {

            viewHolder = new SettingsGroupHolder();
            convertView = inflater.inflate(R.layout.item_setting, null);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(viewHolder);

        } else {

            viewHolder = (SettingsGroupHolder) convertView.getTag();

        }

        // Both "title" and "append" must be present; for example, title "A" and append "B" show
        // "AB".
        viewHolder.text.setText(groups[groupPosition].get("title").toString() + groups[groupPosition].get("append").toString());
        return convertView;

    }

    @Override
    public boolean hasStableIds() {

        // Ids are positions, so they stay tied to the same entries only while the groups keep
        // their order.
        return true;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Every child can be selected, so child click listeners fire.
        return true;

    }

    /**
     * This holder caches the views of one header row.
     */
    public class SettingsGroupHolder {

        public ImageView icon;
        public TextView text;

    }

    /**
     * Only the fields that match the group's layout are filled; the rest stay null.
     */
    class SettingsChildHolder {

        public TextView label;
        public AppCompatRadioButton radio;
        public TextView detail;

    }
}
