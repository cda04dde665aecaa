/*
 * Adapts a pair of arrays to a two-level expandable list, with group titles in one array and one
 * row of child strings per group in the other. Group and child rows both inflate the same
 * item_setting layout. Each row keeps its found views in a holder stored as the view's tag, so a
 * recycled row skips the lookups. Child text is indented with leading spaces so it sits under its
 * group title. Ids are plain positions.
 */
package com.lanvaVia.aRacerMobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.R;

/**
 * Expandable list of group titles and their child texts
 */
public class ExpandableBrandAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * getGroupCount follows this array's length, so each index i here needs a matching row
     * childTexts[i].
     */
    public String[] groupTitles;
    /**
     * Row i holds the children of group i, and rows may differ in length; {{"a","b"},{}} gives
     * group 0 two children and group 1 none.
     */
    private String[][] childTexts;
    private LayoutInflater inflater;

    public ExpandableBrandAdapter(Context context, String[] groupTitles, String[][] childTexts) {

        super();
        this.context = context;
        this.groupTitles = groupTitles;
        this.childTexts = childTexts;
        // The inflater is built once from the context and shared by both row builders.
        inflater = LayoutInflater.from(context);

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return childTexts[groupPosition][childPosition];

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {

        // Child ids restart at 0 in every group, so they are unique only together with the group
        // position.
        return childPosition;

    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        TextChildHolder textChildHolder;

        // Only a new row needs inflating and view lookups; after that the holder is reached
        // through the tag. The child text then gets six leading spaces, for example "a" shows as "
        // a".
        if (convertView == null) {

            textChildHolder = new TextChildHolder();
            // Look for the correct list template
            convertView = inflater.inflate(R.layout.item_setting, null);
            // Get the elements from the list object view
            textChildHolder.icon = (ImageView) convertView.findViewById(R.id.img);
            textChildHolder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(textChildHolder);

        } else {

            // A recycled child row carries the TextChildHolder that was set as its tag when it was
            // first built.
            textChildHolder = (TextChildHolder) convertView.getTag();

        }
        // Update every item of array
        textChildHolder.text.setText("      " + childTexts[groupPosition][childPosition]);

        return convertView;

    }

    @Override
    public int getChildrenCount(int groupPosition) {

        return childTexts[groupPosition].length;

    }

    @Override
    public Object getGroup(int groupPosition) {

        return groupTitles[groupPosition];

    }

    @Override
    public int getGroupCount() {

        return groupTitles.length;

    }

    @Override
    public long getGroupId(int groupPosition) {

        // The group id is the index into groupTitles.
        return groupPosition;

    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        TextGroupHolder textGroupHolder;

        if (convertView == null) {

            textGroupHolder = new TextGroupHolder();
            // Look for the correct list template
            convertView = inflater.inflate(R.layout.item_setting, null);
            // Get the elements from the list object view
            textGroupHolder.icon = (ImageView) convertView.findViewById(R.id.img);
            textGroupHolder.text = (TextView) convertView.findViewById(R.id.text);

            convertView.setTag(textGroupHolder);

        } else {

            textGroupHolder = (TextGroupHolder) convertView.getTag();

        }
        // Update every item of array
        textGroupHolder.text.setText(groupTitles[groupPosition]);

        return convertView;

    }

    @Override
    public boolean hasStableIds() {

        // Ids come from positions, so they stay tied to the same entries only while the arrays
        // keep their order.
        return true;

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {

        // Returning true lets child click listeners on the list fire for every child.
        return true;

    }

    /**
     * This holder caches the views of one group row.
     */
    public class TextGroupHolder {

        public TextView text;
        public ImageView icon;

    }

    /**
     * This holder caches the views of one child row.
     */
    class TextChildHolder {

        public TextView text;
        public ImageView icon;

    }
}
