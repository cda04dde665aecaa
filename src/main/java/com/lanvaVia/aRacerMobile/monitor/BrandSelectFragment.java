/*
 * Shows a three-group expandable list for choosing brand, model and modification style, where each
 * group holds a single empty-text child. A group-expand listener remembers the last expanded group
 * in selectedGroup and collapses it when another group opens. Child clicks are only printed and
 * left unconsumed.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.adapter.ExpandableBrandAdapter;

public class BrandSelectFragment extends Fragment{

    private ExpandableListView expandableListView;
    /**
     * Index of the most recently expanded group; it starts at 0 before any group has been opened.
     */
    private int selectedGroup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        View v = inflater.inflate(R.layout.page_adjustment_page8, container, false);
        // Group titles; their order must match the rows of itemContent, which supplies each
        // group's children.
        String[] brandItem={"廠牌",     "車種","改裝樣式"};
        String[][]itemContent = {
                        {""},
                        {""},
                        {""}
                        };

        expandableListView = (ExpandableListView) v.findViewById(R.id.listView);
        expandableListView.setAdapter(new ExpandableBrandAdapter(getActivity(), brandItem, itemContent));
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keep only one group expanded at a time
                if (groupPosition != selectedGroup)
                    expandableListView.collapseGroup(selectedGroup);
                // Updated on every expand, including re-expanding the same group, so the next
                // expand knows which group to collapse.
                selectedGroup = groupPosition;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                System.out.println(groupPosition + ", " + childPosition);
                // Returning false reports the click as not handled to the ExpandableListView.
                return false;
            }
        });



        return v;
    }


}
