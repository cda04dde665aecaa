/*
 * Shows the adjustment menu as an icon-and-text list and fills the activity's side drawer with the
 * same icons. A tap in either list goes through openPage, which picks a sub-page by row position
 * and hands it to MainActivity.replaceFragment. Before replacing, openPage asks getVisibleFragment
 * whether this menu is on screen, and if a sub-page is showing instead it pops one back-stack
 * entry first. The drawer listener also closes the drawer after navigating, and both lists need
 * the host activity to be a MainActivity with a left_drawer ListView.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.adapter.IconAdapter;
import com.lanvaVia.aRacerMobile.adapter.IconTextAdapter;

import java.util.List;

public class AdjustmentFragment extends Fragment{

    /**
     * listView is this page's menu; drawerList belongs to the activity layout, not to this
     * fragment's view.
     */
    private ListView listView, drawerList;

    /**
     * Walks the support FragmentManager's list in order and returns the first non-null fragment
     * that is visible, or null when none is.
     */
    public Fragment getVisibleFragment(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for(Fragment fragment : fragments){
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    /**
     * Maps a row position to a sub-page; positions outside 0 to 7 reach the default branch and
     * change nothing.
     */
    public void openPage(int position) {
        // If a sub-page is on screen, for example FuelMapFragment opened earlier, popping the back
        // stack once first means a drawer tap from that sub-page does not stack a second sub-page
        // on top of it.
        if (getVisibleFragment()!=this)
            getActivity().getSupportFragmentManager().popBackStack();
        switch (position) {
            case 0:
                ((MainActivity) getActivity()).replaceFragment(new FuelMapFragment());
                break;
            case 1:
                ((MainActivity) getActivity()).replaceFragment(new IgnitionMapFragment());
                break;
            case 2:
                ((MainActivity) getActivity()).replaceFragment(new FuelAdjustmentFragment());
                break;
            case 3:
                ((MainActivity) getActivity()).replaceFragment(new LimitSettingsFragment());
                break;
            case 4:
                ((MainActivity) getActivity()).replaceFragment(new ShiftSettingsFragment());
                break;
            case 5:
                ((MainActivity) getActivity()).replaceFragment(new SampleFileFragment());
                break;
            case 6:
                ((MainActivity) getActivity()).replaceFragment(new ExtraSettingsFragment());
                break;
            case 7:
                ((MainActivity) getActivity()).replaceFragment(new BrandSelectFragment());
                break;
            default:
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).showActionBar();
        // The labels and icons are parallel arrays: row i shows itemContent[i] with icons[i], so
        // both must keep the same length and order as the cases in openPage.
        View v = inflater.inflate(R.layout.page_adjustment, container, false);
        String[] itemContent={"3D 油量調整", "3D 點火調整", "油量設定", "基礎設定",
                "快排設定"};
        int[] icons = {R.mipmap.adjustment_icon1,R.mipmap.adjustment_icon2,
                R.mipmap.adjustment_icon3,R.mipmap.adjustment_icon4,R.mipmap.adjustment_icon5};

        listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new IconTextAdapter(getActivity(),itemContent, icons));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, //代表發生點擊動作的 AdapterView，即發生點擊動作的 ListView
                                    View v, int position, long id) {
                openPage(position);
            }
        });
        // Looked up on the activity rather than on v, because the drawer lives in the activity
        // layout; it is rebound every time this view is created.
        drawerList = (ListView) getActivity().findViewById(R.id.left_drawer);
        // The drawer gets only the icons, so its rows use the same positions as the main list and
        // call the same openPage.
        drawerList.setAdapter(new IconAdapter(getActivity(), icons));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, //代表發生點擊動作的 AdapterView，即發生點擊動作的 ListView
                                    View v, int position, long id) {
                // Navigates first, then asks MainActivity to close the drawer.
                openPage(position);
                ((MainActivity) getActivity()).closeDrawer();
            }
        });



        return v;
    }


}
