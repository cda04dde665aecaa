/*
 * Opens the adjustment menu through icon2 and checks its navigation. The menu's list and the left
 * drawer each open the first five pages in PAGES, and menu.openPage(i) reaches all eight. Each
 * page must replace the content frame's single child and show its own controls: a list with a
 * given row count, and for most pages the Bluetooth status icon.
 */
package com.lanvaVia.aRacerMobile.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdjustmentPagesTest {
    /**
     * Order matches the openPage index, and for the first five it also matches the menu and drawer
     * rows.
     */
    private static final Class<?>[] PAGES = {FuelMapFragment.class, IgnitionMapFragment.class,
            FuelAdjustmentFragment.class, LimitSettingsFragment.class, ShiftSettingsFragment.class,
            SampleFileFragment.class, ExtraSettingsFragment.class, BrandSelectFragment.class};
    private MainActivity main;
    private AdjustmentFragment menu;

    private static void idle() {
        // Runs the posted fragment transactions so the new page is in place before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void openMenu() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.icon2).performClick();
        idle();
        menu = (AdjustmentFragment) main.getVisibleFragment();
    }

    private View page() {
        ViewGroup content = main.findViewById(R.id.content_frame);
        // Exactly one child proves the page replaced the previous content rather than being added
        // beside it.
        assertEquals(1, content.getChildCount());
        return content.getChildAt(0);
    }

    private static void tap(AdapterView<?> list, int row) {
        // No row view is passed; position and id are both the row index.
        list.performItemClick(null, row, row);
        idle();
    }

    @Test
    public void listAndDrawerOpenTheFirstFivePages() {
        AdapterView<?> list = page().findViewById(R.id.listView);
        assertEquals(5, list.getCount());
        // Row 2 of the menu opens PAGES[2].
        tap(list, 2);
        assertEquals(PAGES[2], main.getVisibleFragment().getClass());
        AdapterView<?> drawer = main.findViewById(R.id.left_drawer);
        assertEquals(5, drawer.getCount());
        for (int i = 0; i < 5; i++) {
            main.openDrawer();
            tap(drawer, i);
            assertEquals(PAGES[i], main.getVisibleFragment().getClass());
            assertFalse(main.isDrawerOpen());
            // The count stays at 2 on every pass, so switching pages from the drawer does not grow
            // the back stack.
            assertEquals(2, main.getSupportFragmentManager().getBackStackEntryCount());
        }
        // One back step returns to the same menu instance.
        main.onBackPressed();
        idle();
        assertSame(menu, main.getVisibleFragment());
    }

    @Test
    public void eachPageShowsItsContent() {
        // Expected row count of each page's listView, with -1 where the page has none.
        int[] rows = {-1, -1, 2, 5, 4, 3, -1, 3};
        for (int i = 0; i < 8; i++) {
            menu.openPage(i);
            idle();
            assertEquals(PAGES[i], main.getVisibleFragment().getClass());
            if (i != 5 && i != 7) { // sample files and brand select have no status icon
                assertNotNull(main.statusImage);
                // The activity's statusImage must be the icon on the page now shown, not one left
                // from an earlier page.
                assertSame(page().findViewById(R.id.bluetooth_status), main.statusImage);
            }
            AdapterView<?> list = page().findViewById(R.id.listView);
            assertEquals(rows[i], list == null ? -1 : list.getCount());
        }
    }
}
