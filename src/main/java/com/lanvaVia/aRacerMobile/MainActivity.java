package com.lanvaVia.aRacerMobile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanvaVia.aRacerMobile.gauge.GaugeManager;
import com.lanvaVia.aRacerMobile.monitor.HomeFragment;
import com.lanvaVia.aRacerMobile.util.BluetoothConnection;
import com.lanvaVia.aRacerMobile.util.DialogHelper;
import com.lanvaVia.aRacerMobile.util.ScreenUtils;

import java.util.List;

/**
 * Hosts fragments in content_frame and a left drawer that opens by swipe or menu key while
 * unlocked.
 */
public class MainActivity extends FragmentActivity {
	public interface BackPressListener {
		public abstract boolean handleBackPress(); // Return true if the request
													// has been
													// successfully handled.
	}

	/**
	 * A visible fragment implementing this can stop a right swipe from opening the drawer.
	 */
	public interface TouchListener {
		boolean interceptTouchEvent(MotionEvent event); // Return true to
														// prevent the main
														// menu from opening

	}

	/**
	 * A visible fragment implementing this gets configuration changes forwarded from
	 * onConfigurationChanged.
	 */
	public interface ConfigurationListener {
		public abstract void onConfigurationChanged2(Configuration newConfig);
	}

	private static Context appContext;

	public static Context getAppContext() {
		return MainActivity.appContext;
	}

	public static MainActivity getInstance() {
		return (MainActivity) MainActivity.appContext;
	}

	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private float touchStartX = 0;
	private float touchStartY = 0;
	private int swipeThreshold = 30; // The minimum swipe distance in pixels
	private float edgeFraction = .25f; // The fraction of the screen width where
										// the menu will open
	private boolean drawerOpenedBySwipe = false;
	private boolean verticalScrolling = false;
	private boolean edgeSwipe = false;

	public Handler messageHandler; // For status image
	public ImageView statusImage; // For status image
	public String address;
	public String rotation = "0";

	/**
	 * Returns the fragment that is currently visible.
	 * 
	 * @return A fragment or NULL
	 */
	public Fragment getVisibleFragment() {
		// The first visible fragment in manager order wins. Null entries are skipped.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			if (fragment != null && fragment.isVisible()) {
				return fragment;
			}
		}
		return null;
	}

	/**
	 * Show the specified fragment and add it to the back-stack
	 */
	public void replaceFragment(Fragment fragment) {
		// The second pair of animations plays on pop. addToBackStack lets back return to the
		// previous fragment.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).addToBackStack(null).replace(R.id.content_frame, fragment).commit();
	}

	/**
	 * Show the specified fragment over the visible one, which is hidden and kept, and add it to
	 * the back-stack
	 */
	public void addFragment(Fragment fragment) {
		getFragmentManager().executePendingTransactions(); // a pending pop must not leave its page as the visible one
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right).addToBackStack(null).hide(getVisibleFragment()).add(R.id.content_frame, fragment).commit();
	}

	/**
	 * Checks if the drawer is currently open
	 * 
	 * @return TRUE is the drawer is visible
	 */
	public boolean isDrawerOpen() {
		return drawerLayout.isDrawerOpen(drawerList);
	}

	public void closeDrawer() {
		drawerLayout.closeDrawer(drawerList);
	}

	public void openDrawer() {
		drawerLayout.openDrawer(drawerList);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// While the drawer is locked, touches pass straight through and the swipe state is not
		// updated.
		if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) { // Drawer
																								// is
																								// not
																								// locked
			switch (event.getAction()) {

			case MotionEvent.ACTION_MOVE:
				float currentX = event.getX();
				float currentY = event.getY();

				// Opens only for a rightward move past the threshold, from a press near the left
				// edge, that has not turned into a vertical scroll.
				if (currentX - touchStartX > swipeThreshold && verticalScrolling == false && edgeSwipe) { // Horizontal
																											// swipe
																											// right
					Fragment visibleFragment = getVisibleFragment();

					if (visibleFragment != null && visibleFragment instanceof TouchListener) {

						if (((TouchListener) visibleFragment).interceptTouchEvent(event)) // Fragment
																									// wants
																									// to
																									// do
																									// its
																									// own
																									// thing
							return super.dispatchTouchEvent(event);
					}
					drawerLayout.openDrawer(Gravity.LEFT);
					// Marks the gesture so the matching ACTION_UP is consumed instead of reaching
					// the views beneath.
					drawerOpenedBySwipe = true;
				} else if (touchStartX - currentX > swipeThreshold) // Horizontal
																	// swipe left
				{
					// A leftward swipe closes the drawer from anywhere on screen, with no edge
					// check.
					drawerLayout.closeDrawer(Gravity.LEFT);
					drawerOpenedBySwipe = false;
				} else if (touchStartY - currentY > swipeThreshold) // Vertical
																	// swipe up
				{
					// Vertical movement past the threshold in either direction blocks opening for
					// the rest of the gesture.
					verticalScrolling = true;
				} else if (currentY - touchStartY > swipeThreshold) // Vertical
																	// swipe down
				{
					verticalScrolling = true;
				}
				break;

			case MotionEvent.ACTION_DOWN:
				touchStartX = event.getX();
				touchStartY = event.getY();

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int screenWidth = metrics.widthPixels;

				// The edge zone is edgeFraction of the width. On a 1080-pixel-wide screen, presses
				// left of 270 pixels count. It is measured at each press, so rotation is picked
				// up.
				if (touchStartX < (screenWidth * edgeFraction)) {
					edgeSwipe = true;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture ends as a lifted finger does.
				verticalScrolling = false;
				edgeSwipe = false;
				drawerOpenedBySwipe = false;
				break;

			case MotionEvent.ACTION_UP: // Finger was lifted
				// Reset here because ACTION_DOWN only ever sets edgeSwipe, never clears it.
				verticalScrolling = false;
				edgeSwipe = false;
				if (drawerOpenedBySwipe) {
					drawerOpenedBySwipe = false;
					return true; // Touch event has been handled, not passing
									// it along
				}
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(event);
	}

	public void lockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/** Home page: no action bar and no drawer */
	public void hideActionBar() {
		getActionBar().hide();
		lockDrawer();
	}

	/** Adjustment page: action bar, drawer in use */
	public void showActionBar() {
		getActionBar().show();
		unlockDrawer();
	}

	/** Monitor page: drawer in use */
	public void enableDrawer() {
		unlockDrawer();
	}

	/** Setting page: action bar, no drawer */
	public void preparePage() {
		getActionBar().show();
		lockDrawer();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent pData) {
		super.onActivityResult(requestCode, resultCode, pData);
		switch (requestCode) {
		// Results for other request codes are ignored. Reconnects only if onCreate loaded an
		// address from settings.
		case 225:
			if (resultCode == RESULT_OK)
			{
				BluetoothConnection.reinitialize();
				if (address != null && !address.isEmpty()) {
					BluetoothConnection.setStatusHandler(messageHandler);
					BluetoothConnection.notifyState();

					BluetoothConnection.selectDevice(address); // attach to the
																// selected
																// device
					BluetoothConnection.schedulePoll(0);

				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Handles press of the back button
	 */
	@Override
	public void onBackPressed() {
		// Order matters: an open drawer is closed first, then the fragment may consume the press,
		// and only then is the back stack popped.
		Fragment visibleFragment = getVisibleFragment();
		if (isDrawerOpen()) {
			closeDrawer();
		} else if (visibleFragment != null && visibleFragment instanceof BackPressListener && ((BackPressListener) visibleFragment).handleBackPress()) {
			// Event was handled by the fragment
		} else {
			int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();

			// The home fragment is added without addToBackStack, so an empty stack means home is
			// showing. Confirming finishes the activity and ends the process.
			if (backStackEntryCount == 0) {
				DialogHelper.showConfirm(getString(R.string.exit), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						System.exit(0);
					}
				});

			} else {
				getSupportFragmentManager().popBackStack(); // Show the previous
															// fragment
			}
		}
	}

	/**
	 * Handles device configuration changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Fragment visibleFragment = getVisibleFragment();
		if (visibleFragment != null && visibleFragment instanceof ConfigurationListener) {
			((ConfigurationListener) visibleFragment).onConfigurationChanged2(newConfig);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.appContext = this;

		setContentView(R.layout.activity_main);

		// From here on swipeThreshold holds the converted value, which touch coordinates are
		// compared against.
		swipeThreshold = ScreenUtils.dpToPixelsInt(this, swipeThreshold);
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.left_drawer);

		// Display the home page
		HomeFragment homeFragment = new HomeFragment();
		Bundle args = new Bundle();
		args.putString("text", "...");
		homeFragment.setArguments(args);

		// Not added to the back stack, so back on the home page reaches the exit prompt.
		getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.content_frame, homeFragment, "index").commit();

		GaugeManager.init(this);
		DialogHelper.initialize(this);
		BluetoothConnection.init(this);

		// Enabling is requested only when an adapter exists and is switched off.
		if (BluetoothConnection.isAdapterAvailable()) {
			if (!BluetoothConnection.isEnabled()) {
				BluetoothConnection.requestEnable();
			}
		}

		// Handler to change /DISCONNECTED/CONNECTING/CONNECTED status image.
		// This gets called from BluetoothConnection, since that has a reference to this handler.
		messageHandler = new Handler(Looper.getMainLooper()) {
			// Bound to the main looper, so messages sent from other threads still update the view
			// on the UI thread. Values 3 and 4 both show the disconnected image. Other values
			// leave the image unchanged.
			public void handleMessage(Message msg) {
				if (statusImage != null) {
					switch (msg.what) {
					case 2:
						statusImage.setImageResource(R.mipmap.bluetooth_status_connected);
						break;
					case 1:
						statusImage.setImageResource(R.mipmap.bluetooth_status_connecting);
						break;
					case 3:
						statusImage.setImageResource(R.mipmap.bluetooth_status_disconnected);
						break;
					case 4:
						statusImage.setImageResource(R.mipmap.bluetooth_status_disconnected);
						break;
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};

		/* SQL DB all */
		StringBuilder output = new StringBuilder("RESULT: \n");
		Cursor cursor = GaugeManager.querySettings();

		// cursor contains all rows resulting from a SQL query
		while (cursor.moveToNext()) {
			// Columns are read by index as id, name, data. A later row with the same name
			// overwrites an earlier one, and other names are only logged.
			int id = cursor.getInt(0);
			String name = cursor.getString(1);
			String data = cursor.getString(2);

			if (name.equals("address")) {
				address = data;
			} else if (name.equals("rotate")) {
				rotation = data;
			}

			output.append(id).append("\t: ");
			output.append(name).append("\t: ");
			output.append(data).append("\t: ");
			output.append("\n");
		}
		cursor.close();

		System.out.println("∨------ Setting SQL DATA -------");
		System.out.println(output);
		System.out.println("∧-----------------------");

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The menu key is consumed even when the drawer is locked.
		if (keyCode == KeyEvent.KEYCODE_MENU) {

			if (drawerLayout.getDrawerLockMode(Gravity.LEFT) == DrawerLayout.LOCK_MODE_UNLOCKED) {
				if (isDrawerOpen()) {
					closeDrawer();
				} else {
					openDrawer();
				}
			}

			return true; // the event has been handled and is not passed to
							// other areas
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// do not save the current state
	}
}
