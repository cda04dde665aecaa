/*
 * Runs the main gauge screen. It locks the screen orientation from the activity's rotation setting
 * and fills the side drawer with six icons; these open the log chart, gauge settings and trouble
 * code pages, or control logging. Half a second after the view is created it builds the gauges:
 * GaugeDefault1 when GaugeManager reports an empty database, otherwise one gauge per stored row,
 * created by reflection and positioned after layout. As a MainActivity listener it rotates the
 * background on orientation changes and takes back presses and touches while gauges are being
 * edited. onDestroyView returns to portrait and tears the gauges down.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.adapter.IconAdapter;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.gauge.allGauge.GaugeDefault1;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;
import com.lanvaVia.aRacerMobile.util.BackgroundUtil;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;
import com.lanvaVia.aRacerMobile.util.DataLogger;
import com.lanvaVia.aRacerMobile.util.DialogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MonitorFragment extends Fragment implements MainActivity.TouchListener, MainActivity.BackPressListener, MainActivity.ConfigurationListener {
    private ListView listView;
    private ArrayList<GaugeView> gaugeViews;
    private Handler handler;
    private Runnable refreshTask;
    /**
     * Set by onConfigurationChanged2. onDestroyView reads it to turn a landscape background back.
     */
    private boolean isLandscape = false;

    @Override
    public void onConfigurationChanged2(Configuration newConfig) {
        // Every gauge view updates for the new configuration before the background turns.
        for (int i = gaugeViews.size() - 1; i >= 0; i--) {
            gaugeViews.get(i).update();
        }
        FrameLayout contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The current background is rotated instead of reloaded: +90 degrees entering
            // landscape and -90 returning to portrait, so the two cancel out.
            contentFrame.setBackgroundDrawable(BackgroundUtil.rotate(getActivity(), contentFrame.getBackground(), 90.0F));
            isLandscape = true;
        } else {
            contentFrame.setBackgroundDrawable(BackgroundUtil.rotate(getActivity(), contentFrame.getBackground(), -90.0F));
            isLandscape = false;
        }
    }

    @Override
    public boolean handleBackPress() {
        boolean isConsumed = false;
        // While gauges are being edited, back only leaves edit mode and is reported as consumed;
        // otherwise false lets the activity handle it.
        if(GaugeManager.isEditing()) {
            GaugeManager.stopEditing();
            isConsumed = true;
        }
        return isConsumed;
    }

    @Override
    public boolean interceptTouchEvent(MotionEvent event) {
        boolean isConsumed = false;
        // Returns true for every touch event while editing, and false otherwise.
        if(GaugeManager.isEditing()){
            isConsumed = true;
        }
        return isConsumed;
    }

    /**
     * Returns the first non-null visible fragment in the activity's support fragment manager, or
     * null when none is visible. The list can hold null entries, hence the check.
     */
    public Fragment visibleFragment(){
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        Iterator<Fragment> fragmentIterator = fragments.iterator();

        while(fragmentIterator.hasNext()){
            Fragment fragment = fragmentIterator.next();
            if(fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity)getActivity()).enableDrawer();
        System.out.println("-------------------------------");
        System.out.println(((MainActivity)getActivity()).rotation);
        // Rotation "1" locks portrait, "2" landscape and "3" reverse landscape; any other value
        // leaves orientation to the user's setting.
        switch(((MainActivity)getActivity()).rotation){
            case "1":
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case "2":
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "3":
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                break;
        }
        View view = inflater.inflate(R.layout.page_monitor, container, false);
        final FrameLayout contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);

        // The drawer list lives in the activity layout, not in this fragment's view, so it is
        // found through getActivity().
        listView = (ListView) getActivity().findViewById(R.id.left_drawer);
        listView.setAdapter(new IconAdapter(getActivity(), new int[]{R.mipmap.monitor_icon1, R.mipmap.monitor_icon2, R.mipmap.monitor_icon3, R.mipmap.monitor_icon4, R.mipmap.monitor_icon5, R.mipmap.monitor_icon6}));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When another page is on top, it is popped first so the new page replaces it
                // instead of stacking. Choosing icon1, which has no case, therefore just returns
                // to the gauges.
                if(visibleFragment() != MonitorFragment.this)
                    getActivity().getSupportFragmentManager().popBackStack();
                // Each adapter item is the icon's resource id, which selects the action.
                switch ((Integer) parent.getAdapter().getItem(position)) {
                    case R.mipmap.monitor_icon2:
                        ((MainActivity) getActivity()).addFragment(new LogChartFragment());
                        break;
                    case R.mipmap.monitor_icon3:
                        ((MainActivity) getActivity()).addFragment(new GaugeSettingFragment());
                        break;
                    case R.mipmap.monitor_icon4:
                        ((MainActivity) getActivity()).addFragment(new DtcFragment());
                        break;
                    case R.mipmap.monitor_icon5:
                        // Without a Bluetooth connection, the log timer is added only after the
                        // user confirms the warning dialog.
                        if (!BluetoothConnection.connected) {
                            DialogHelper.showConfirm(getString(R.string.noDeviceConnected), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    GaugeManager.addLogTimer(contentFrame);
                                }
                            });
                        }else
                            GaugeManager.addLogTimer(contentFrame);
                        break;
                    case R.mipmap.monitor_icon6:
                        GaugeManager.stopRecording();
                        break;
                    default:
                        break;
                }
                ((MainActivity) getActivity()).closeDrawer();
            }
        });

        // This assignment shares GaugeManager's list by reference, so views that GaugeManager adds
        // or removes appear here too.
        gaugeViews = GaugeManager.gaugeViews;

        // The loading dialog stays up until the runWhenComplete callback below hides it, or until
        // onDestroyView does.
        DialogHelper.showLoading();
        refreshTask = new Runnable() {
            @Override
            public void run() {
                // The flag is cleared first so the default set is built only once; after that,
                // GaugeDefault1 is used instead of reading stored rows.
                if(GaugeManager.dbEmpty){
                    GaugeManager.dbEmpty = false;
                    new GaugeDefault1(getActivity(), contentFrame);
                }else{
                    // Columns are read by position: 0 id, 1 gauge class simple name, 2 parameter,
                    // 3 to 5 portrait x, y and size, 6 to 8 landscape x, y and size, all as text.
                    Cursor cursor = GaugeManager.queryGauges();
                    while(cursor.moveToNext()) {
                        int id = cursor.getInt(0);
                        String gaugeName = cursor.getString(1);
                        String paraName1 = cursor.getString(2);
                        final String portraitX = cursor.getString(3);
                        final String portraitY = cursor.getString(4);
                        final String portraitSize = cursor.getString(5);
                        final String landscapeX = cursor.getString(6);
                        final String landscapeY = cursor.getString(7);
                        final String landscapeSize = cursor.getString(8);
                        try {
                            // The class name is prefixed with the allGauge package. An unknown
                            // name throws ClassNotFoundException, which is printed, and the row is
                            // skipped.
                            final GaugeView gaugeView = GaugeManager.createGaugeView(Class.forName("com.lanvaVia.aRacerMobile.gauge.allGauge."+gaugeName), getActivity(), contentFrame);
                            if(gaugeView != null) {
                                // The view is hidden and its row deleted by id at once. It is
                                // shown again only when paraName1 is set, so a row without a
                                // parameter leaves a hidden gauge.
                                gaugeView.hide();
                                GaugeManager.deleteGauge(id);
                                if(paraName1!=null){
                                    gaugeView.setParaName1(paraName1);
                                    // post defers the settings to the UI thread's queue, after the
                                    // view is attached.
                                    gaugeView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The three portrait values are applied together when
                                            // portraitX is present; the landscape values are
                                            // checked one by one.
                                            if(portraitX != null) gaugeView.setSetting("portrait.x", Float.parseFloat(portraitX));
                                            if(portraitX != null) gaugeView.setSetting("portrait.y", Float.parseFloat(portraitY));
                                            if(portraitX != null) gaugeView.setSetting("portrait.size", Float.parseFloat(portraitSize));
                                            if(landscapeX != null) gaugeView.setSetting("landscape.x", Float.parseFloat(landscapeX));
                                            if(landscapeY != null) gaugeView.setSetting("landscape.y", Float.parseFloat(landscapeY));
                                            if(landscapeSize != null) gaugeView.setSetting("landscape.size", Float.parseFloat(landscapeSize));
                                            gaugeView.update();
                                            gaugeView.show();
                                        }
                                    });
                                }
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    cursor.close();
                }
                // runOnUiThread below puts showTimer on the main thread, whichever thread runs
                // this callback.
                GaugeManager.runWhenComplete(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.hideLoading();
                        // When logging is in progress, the timer is shown on this screen too.
                        if(DataLogger.isLogging()){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    GaugeManager.showTimer();
                                }
                            });
                        }
                    }
                });
            }
        };
        handler = new Handler();
        // Posted once with a 500 ms delay; the task never re-posts itself, so the gauges are built
        // a single time.
        handler.postDelayed(refreshTask, 500L);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Leaving this screen always returns to portrait, whatever rotation setting locked it.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Cancels the gauge build if the view is destroyed within the 500 ms delay.
        if (handler != null && refreshTask != null) {
            handler.removeCallbacks(refreshTask);
            handler = null;
            refreshTask = null;
        }
        DialogHelper.hideLoading();
        // The gauges, edit mode and timer are torn down together with the view.
        GaugeManager.removeAllGaugeViews();
        GaugeManager.stopEditing();
        GaugeManager.hideTimer();
        // If the screen was left in landscape, the background is still turned 90 degrees, so
        // rotating it by -90 restores it for the next page.
        if(isLandscape){
            FrameLayout contentFrame = (FrameLayout) getActivity().findViewById(R.id.content_frame);
            contentFrame.setBackgroundDrawable(BackgroundUtil.rotate(getActivity(), contentFrame.getBackground(), -90.0F));
        }
    }
}
