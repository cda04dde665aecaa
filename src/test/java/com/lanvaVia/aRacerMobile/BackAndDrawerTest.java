/*
 * Drives MainActivity's drawer and back handling. Each test starts on the adjustment page opened
 * from home, feeds touch events and menu key presses straight to the activity, and idles the main
 * looper so fragment transactions and dialogs settle before any assertion. Back presses must act
 * in a fixed order, and the drawer must follow edge swipes and the menu key only while home has
 * not locked it.
 */
package com.lanvaVia.aRacerMobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.lanvaVia.aRacerMobile.monitor.AdjustmentFragment;
import com.lanvaVia.aRacerMobile.monitor.HomeFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BackAndDrawerTest {
    private MainActivity main;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openAdjustment() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.icon2).performClick();
        // The click's fragment transaction only runs once the looper is idled; without this the
        // visible fragment would still be home.
        idle();
    }

    private void touch(int action, float x, float y) {
        // Every event carries time 0 and metaState 0, so any handling that measures elapsed time
        // sees none.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private void swipe(float from, float to) {
        // A swipe is one move from start to end at a fixed height of 300.
        touch(MotionEvent.ACTION_DOWN, from, 300);
        touch(MotionEvent.ACTION_MOVE, to, 300);
        touch(MotionEvent.ACTION_UP, to, 300);
    }

    private void menu() {
        main.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
    }

    @Test
    public void backClosesDrawerThenPopsThenAsksToExit() {
        main.openDrawer();
        // The first back only closes the drawer; the adjustment page stays.
        main.onBackPressed();
        idle();
        assertFalse(main.isDrawerOpen());
        assertEquals(AdjustmentFragment.class, main.getVisibleFragment().getClass());
        main.onBackPressed();
        idle();
        assertEquals(HomeFragment.class, main.getVisibleFragment().getClass());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Back on home shows an exit prompt carrying R.string.exit instead of finishing the
        // activity.
        main.onBackPressed();
        idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(main.getString(R.string.exit), shadowOf(exit).getMessage().toString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void swipesAndMenuKeyMoveDrawerUnlessLocked() {
        swipe(10, 100);
        assertTrue(main.isDrawerOpen());
        swipe(250, 150);
        assertFalse(main.isDrawerOpen());
        swipe(150, 300); // starts away from the edge
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        touch(MotionEvent.ACTION_MOVE, 10, 400); // a vertical scroll first
        touch(MotionEvent.ACTION_MOVE, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 400);
        // One check covers both gestures above: neither the swipe started away from the edge nor
        // the edge touch that scrolled vertically first may leave the drawer open.
        assertFalse(main.isDrawerOpen());
        menu();
        assertTrue(main.isDrawerOpen());
        menu();
        assertFalse(main.isDrawerOpen());

        // The drawer is opened before going home, so the lock is seen closing an open drawer.
        menu();
        main.getSupportFragmentManager().popBackStack(); // home locks the drawer, closing it
        idle();
        assertFalse(main.isDrawerOpen());
        // While home keeps the drawer locked, neither the menu key nor an edge swipe may open it.
        menu();
        swipe(10, 100);
        assertFalse(main.isDrawerOpen());
    }
}
