package com.lanvaVia.aRacerMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanvaVia.aRacerMobile.R;

/**
 * General Drawer Icon Adapter
 */
public class IconAdapter extends BaseAdapter {
    private Context context;
    private int[] icons;
    private LayoutInflater inflater;

    /**
     * icons are drawable resource ids, one per row.
     */
    public IconAdapter(Context context, int[] icons) {
        this.context = context;
        this.icons = icons;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Get Each Counts
     */
    @Override
    public int getCount() {
        return icons.length;
    }

    /**
     * Get Each Items
     */
    @Override
    public Object getItem(int position) {
        // Returns the resource id boxed as an Integer.
        return icons[position];
    }

    /**
     * Get Each Items ID
     */
    @Override
    public long getItemId(int position) {
        // Ids are positions, matching the index into icons.
        return position;
    }

    /**
     * Generate Every Item View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declare a view holder
        IconViewHolder viewHolder;
        // Check current view exist or not
        if (convertView == null) {
            // View not exist,
            // Generate a new view holder
            viewHolder = new IconViewHolder();
            // Inflate the item layout
            convertView = inflater.inflate(R.layout.item_drawer, null);
            // Get each child view in layout, according resource ID
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);

            // Save view holder in temporary view tag
            convertView.setTag(viewHolder);

        } else {
            // View already exist, get view holder directly
            viewHolder = (IconViewHolder) convertView.getTag();
        }

        // Set icons on UI
        viewHolder.icon.setImageResource(icons[position]);

        return convertView;

    }


    /**
     * Every Child View Holders
     */
    class IconViewHolder {

        /**
         * Kept in the row's tag, so findViewById runs once per inflated row, not on every bind.
         */
        public ImageView icon;

    }
}
