/*
 * Builds the settings page as an expandable list with two groups, Bluetooth devices and
 * auto-rotation, each described by a map with title, append, resId, item and select keys that
 * SettingAdapter renders. The Bluetooth group starts with bonded devices or one status string.
 * After one second it starts a scan, and a handler adds each newly found device to the same list.
 * Tapping a device disconnects any current device and connects to the chosen one. Tapping a
 * rotation option stores it on MainActivity and in the "rotate" setting through GaugeManager.
 * onDestroyView stops the scan.
 */
package com.lanvaVia.aRacerMobile.monitor;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.adapter.SettingAdapter;
import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SettingFragment extends Fragment{
	
	/**
	 * Index of the group last expanded; it starts at 0, so group 0 counts as open before any
	 * expansion.
	 */
	private int expandedGroup;
	private ExpandableListView listView;
	private SettingAdapter adapter;
	
	public SettingFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((MainActivity) getActivity()).preparePage();

    	View view= inflater.inflate(R.layout.page_setting, container, false);
    	
    	// set listview, add expandable view
		@SuppressWarnings("unchecked")
		final HashMap<String, Object>[] groups = new HashMap[2];
		groups[0] = new HashMap<String, Object>();
		groups[0].put("title", getString(R.string.item_Bluetooth));
		// Text shown after the group title; it stays empty until a device name is known.
		groups[0].put("append", "");
		groups[0].put("resId", R.layout.item_setting2);
		
		// Holds BluetoothDevice objects or a single placeholder String, and the handler and click
		// listener tell them apart by runtime class.
		final ArrayList<Object> items = new ArrayList<Object>();
		if(BluetoothConnection.isAdapterAvailable()){
			if(BluetoothConnection.isEnabled()){
				if(BluetoothConnection.device != null && (BluetoothConnection.device.getName() != null))
					groups[0].put("append", " （" + BluetoothConnection.device.getName() + "）");
				
				Set<BluetoothDevice> bondedDevices = BluetoothConnection.getBondedDevices();
				if(bondedDevices != null && bondedDevices.size() > 0){
					Iterator<BluetoothDevice> iterator = bondedDevices.iterator();
					while(iterator.hasNext()){
						items.add(iterator.next());
					}
				}
				else
					items.add(getString(R.string.item_NoValidDevice));
				
				new Handler().postDelayed(new Runnable(){
					@Override
					public void run() {
						// Not once the page has been left (stopSearch has run).
						if (isVisible())
							BluetoothConnection.startSearch();
					}
				},1000);

				// msg.obj carries a found device. It is added only if no listed device has the
				// same address, so repeated scan results do not duplicate rows.
				BluetoothConnection.setDeviceHandler(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						BluetoothDevice foundDevice = (BluetoothDevice)msg.obj;
						boolean isNewDevice = true;
						for(int i=0; i<items.size(); i++){
							if(items.get(i).getClass().isAssignableFrom(BluetoothDevice.class)){
								BluetoothDevice device = (BluetoothDevice)items.get(i);
								if(device.getAddress().equals(foundDevice.getAddress()))
									isNewDevice = false;
							}
						}
						if(isNewDevice){
							// The list is never empty here, because a device or a placeholder was
							// added above, and a leading String is the "no valid device"
							// placeholder, which the first real device replaces.
							if(items.get(0).getClass().isAssignableFrom(String.class))
								items.remove(0);
							items.add(foundDevice);
						}
						// The adapter is refreshed even when the device was a duplicate.
						adapter.notifyDataSetChanged();
						super.handleMessage(msg);
					}
				});
			}
			else items.add(getString(R.string.item_BluetoothNotOpen));
		}
		else items.add(getString(R.string.item_BluetoothNotSupport));

		groups[0].put("item", items);
		
		groups[1] = new HashMap<String, Object>();
		groups[1].put("title", getString(R.string.item_AutoRotate));
		groups[1].put("append", "");
		groups[1].put("resId", R.layout.item_setting3);
		groups[1].put("item", new ArrayList<String>(){{
			add(getString(R.string.item_AutoRotate_Default));
			add(getString(R.string.item_AutoRotate_0));
			add(getString(R.string.item_AutoRotate_90));
			add(getString(R.string.item_AutoRotate_270));
		}});
		// Preselects the rotation option currently held by MainActivity.
		groups[1].put("select", ((MainActivity)getActivity()).rotation);
				
		adapter = new SettingAdapter(getActivity(), groups);
		listView = (ExpandableListView)view.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		listView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Collapsing the previous group keeps at most one group open at a time.
				if(groupPosition != expandedGroup)
					listView.collapseGroup(expandedGroup);
				expandedGroup = groupPosition;
			}
		});
		listView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Only device rows in group 0 react, and taps on placeholder strings fall through
				// both branches.
				if(groupPosition == 0 && 
						parent.getExpandableListAdapter().getChild(groupPosition, childPosition).getClass().isAssignableFrom(BluetoothDevice.class)){
					final BluetoothDevice device = (BluetoothDevice)parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
					// The title suffix changes immediately, before the connection is attempted.
					groups[0].put("append", " （" + device.getName() + "）");
					
					if(BluetoothConnection.device != null)
						BluetoothConnection.disconnect();
					
					// give an existing connection time to close before connecting to the new device
					new Handler().postDelayed(new Runnable(){
						@Override
						public void run() {
							BluetoothConnection.setDevice(device);
							BluetoothConnection.schedulePoll(0);
							adapter.notifyDataSetChanged();
						}},BluetoothConnection.device == null? 0 : 2000);

				}
				else if(groupPosition == 1 ){
					// The child index doubles as the rotation code, so the order of the rotation
					// strings in group 1 must match what rotation expects, e.g. index 2 is
					// the 90 option.
					groups[1].put("select", childPosition);
					((MainActivity)getActivity()).rotation = Integer.toString(childPosition);
					
					// Deleting before inserting keeps a single "rotate" setting instead of adding
					// a new one on each choice.
					GaugeManager.deleteSetting("rotate");
					GaugeManager.insertSetting("rotate", Integer.toString(childPosition));
										
					adapter.notifyDataSetChanged();
				}
				// Returning false leaves the click unconsumed for default list handling.
				return false;
			}
		});
		
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Ends the scan started in onCreateView, and the isVisible check there keeps a
		// still-pending start from running after this.
		BluetoothConnection.stopSearch();
	}
}
