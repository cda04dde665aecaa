/*
 * Exercises DialogHelper's static helpers against a running MainActivity: the loading dialog,
 * toasts, yes/no and list dialogs, and coloured messages drawn in the activity window. Each
 * listener from record appends its name plus the which argument to clicks, so one list checks both
 * the order of calls and which button or item was pressed. find walks the view tree to locate
 * shown text, and shown reads the background colour behind it.
 */
package com.lanvaVia.aRacerMobile.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {
    private MainActivity main;
    private final List<String> clicks = new ArrayList<>();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private DialogInterface.OnClickListener record(String name) {
        // which is -1 for the positive button, -2 for the negative one, and the position for a
        // list item, as in "yes-1" or "item1".
        return (d, which) -> clicks.add(name + which);
    }

    private static TextView find(View v, String text) {
        // Depth-first search that returns the first TextView whose text is exactly the given
        // string, or null.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void loadingToastAndYesNoDialogs() {
        DialogHelper.showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertNotNull(find(loading.getWindow().getDecorView(), main.getString(R.string.loading)));
        DialogHelper.hideLoading();
        assertFalse(loading.isShowing());
        // A second activity is built after the first, and the next loading dialog must sit in its
        // context rather than the first one's.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        DialogHelper.showLoading();
        assertSame(next, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext()); // not the first one's window

        DialogHelper.showToast("one");
        DialogHelper.showToast("two");
        // Only the latest toast is checked, so "two" must be the one shown last.
        assertEquals("two", ShadowToast.getTextOfLatestToast());

        DialogHelper.showYesNo("sure?", record("no"), record("yes"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("sure?", shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DialogHelper.showYesNo("again?", record("no"), record("yes"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Positive on the first dialog, then negative on the second, in that order.
        assertEquals(List.of("yes-1", "no-2"), clicks);
    }

    @Test
    public void listDialogShowsItemsAndReportsThePick() {
        List<Map<String, String>> rows = List.of(Map.of("name", "a.log"), Map.of("name", "b.log"));
        DialogHelper.showListDialog(rows, android.R.layout.simple_list_item_1, new String[] {"name"}, new int[] {android.R.id.text1}, record("item"));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        assertEquals(2, d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(1);
        assertEquals(List.of("item1"), clicks);
    }

    private int shown(String text) { // the background of the message that shows this text
        TextView t = find(main.getWindow().getDecorView(), text);
        // Gives 0 when no view shows the text, so 0 means the message is gone; the colour is read
        // from the text's grandparent.
        return t == null ? 0 : ((ColorDrawable) ((View) t.getParent().getParent()).getBackground()).getColor();
    }

    @Test
    public void colouredMessagesReplaceEachOther() {
        DialogHelper.showBlueMessage("linking");
        idle();
        assertEquals(0xFF3085D6, shown("linking"));
        DialogHelper.showGreenMessage("linked");
        idle();
        // Showing the green message removed the blue one, so at most one coloured message stays on
        // screen.
        assertEquals(0, shown("linking"));
        assertEquals(0xFF5CB85C, shown("linked"));
        DialogHelper.showRedMessage("lost");
        idle();
        assertEquals(0xFFDD3333, shown("lost"));
    }
}
