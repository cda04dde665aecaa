package com.lanvaVia.aRacerMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.R;

/**
 * General Icon and Text Adapter
 */
public class IconTextAdapter extends BaseAdapter {

    /**
     * labels and icons are parallel arrays: entry i of each describes row i.
     */
    private Context context;
    private String[] labels;
    private int[] icons;
    private LayoutInflater inflater;

    public IconTextAdapter(Context context, String[] labels, int[] icons) {
        this.context = context;
        this.labels = labels;
        this.icons = icons;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Get Each Counts
     */
    @Override
    public int getCount() {
        // Row count comes from labels alone, so icons must be at least as long or getView throws
        // ArrayIndexOutOfBoundsException.
        return labels.length;
    }

    /**
     * Get Each Items
     */
    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    /**
     * Get Each Items ID
     */
    @Override
    public long getItemId(int position) {
        // Ids are plain row positions, so they change whenever the arrays are reordered.
        return position;
    }

    /**
     * Generate Every Item View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Declare a view holder
        AdjustmentViewHolder viewHolder;
        // Check current view exist or not
        if (convertView == null) {
            // View not exist,
            // Generate a new view holder
            viewHolder = new AdjustmentViewHolder();
            // Inflate the item layout
            convertView = inflater.inflate(R.layout.item_adjustment, null);
            // Get each child view in layout, according resource ID
            viewHolder.image = (ImageView) convertView.findViewById(R.id.img);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.text);

            // Save view holder in temporary view tag
            convertView.setTag(viewHolder);

        } else {
            // View already exist, get view holder directly
            viewHolder = (AdjustmentViewHolder) convertView.getTag();
        }

        // Set text and icon on UI
        viewHolder.text.setText(labels[position]);
        // icons holds drawable resource ids, one per label.
        viewHolder.icon.setImageResource(icons[position]);

        return convertView;

    }

    /**
     * Every Child View Holders
     */
    class AdjustmentViewHolder {

        public ImageView image;
        public ImageView icon;
        public TextView text;

    }
}
