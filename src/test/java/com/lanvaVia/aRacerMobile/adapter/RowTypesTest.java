/*
 * Builds rows from three list adapters and checks which widgets each kind of row shows and what
 * text it carries. Rows are HashMaps made from key-value pairs. SettingItemAdapter picks a row's
 * widget from showType, SettingsAdapter scales values and reports taps to its two listeners, and
 * SettingAdapter builds grouped rows for a device list and for single choices. One test scrolls a
 * real ListView so that row views of one type are reused for another, and checks they still show
 * the right widget.
 */
package com.lanvaVia.aRacerMobile.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import com.lanvaVia.aRacerMobile.R;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class RowTypesTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Collects listener reports in the order the taps reach them.
     */
    private final ArrayList<Object> seen = new ArrayList<>();

    private static HashMap<String, Object> row(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        // Keys and values alternate; an odd count reads past the end, and a key that is not a
        // String fails the cast.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String widgets(View row) { // value text, toggle, radio group: V(isible) or I(nvisible)
        String s = "";
        for (int id : new int[] {R.id.editText, R.id.toggleButton, R.id.radioGroup})
            s += row.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "I";
        return s;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void adjustmentRowsShowOnlyTheirValueWidget() {
        SettingItemAdapter a = new SettingItemAdapter(c, new ArrayList<>(Arrays.asList(
                row("text", "Limit", "showType", "Text", "val", 12000, "unit", " rpm"),
                row("text", "Cut", "showType", "ToggleButton", "checked", true),
                row("text", "Mode", "showType", "RadioGroup", "checked", false, "textOff", "IGN", "textOn", "Inj"))));
        new SettingItemAdapter(c, new ArrayList<>()); // another page's adapter keeps its own rows
        // Three rows here prove the empty adapter made just before did not replace them.
        assertEquals(3, a.getCount());
        View text = a.getView(0, null, null), toggle = a.getView(1, null, null), radio = a.getView(2, null, null);
        // The text row joins val and unit; the unit carries its own leading space.
        assertEquals("12000 rpm", text(text, R.id.editText));
        // Each row type shows exactly one of the three widgets: Text the value field, ToggleButton
        // the toggle, RadioGroup the radio group.
        assertEquals("VII", widgets(text));
        assertTrue(((CompoundButton) toggle.findViewById(R.id.toggleButton)).isChecked());
        assertEquals("IVI", widgets(toggle));
        assertEquals("IIV", widgets(radio));
        // textOn labels the on button, and checked false selects the off button.
        assertEquals("Inj", text(radio, R.id.radioButtonOn));
        assertTrue(((CompoundButton) radio.findViewById(R.id.radioButtonOff)).isChecked());
    }

    @Test
    public void scrolledAdjustmentRowsKeepTheirWidgets() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        // Fifteen rows cycling through the three types, so a row's position mod 3 gives its type.
        for (int i = 0; i < 5; i++) {
            rows.add(row("text", "Limit", "showType", "Text", "val", 1, "unit", ""));
            rows.add(row("text", "Cut", "showType", "ToggleButton", "checked", true));
            rows.add(row("text", "Mode", "showType", "RadioGroup", "checked", false, "textOff", "IGN", "textOn", "Inj"));
        }
        ListView list = new ListView(c);
        list.setAdapter(new SettingItemAdapter(c, rows));
        // Each step lays the list out at 480 by 200, checks every visible child and scrolls 70
        // pixels. With position 4 first, child 0 is position 4, and 4 mod 3 is 1, so it must be
        // the toggle row, IVI.
        for (int step = 0; step < 8; step++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 200);
            for (int i = 0; i < list.getChildCount(); i++)
                assertEquals(new String[] {"VII", "IVI", "IIV"}[(list.getFirstVisiblePosition() + i) % 3], widgets(list.getChildAt(i)));
            list.scrollListBy(70);
        }
        // Passing position 3 shows the list scrolled far enough for rows that left the top to be
        // reused below.
        assertTrue(list.getFirstVisiblePosition() > 3);
    }

    @Test
    public void warningRowsShowScaledValuesAndReportTaps() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>(Arrays.asList(
                row("text", "Fan", "val", false, "toggleButton", true),
                row("text", "AFR", "val", 125, "deviation", 10, "unit", " AFR", "toggleButton", false),
                row("text", "RPM", "val", "9000", "unit", " rpm", "toggleButton", false)));
        // Every row gets the same switch labels.
        for (HashMap<String, Object> r : rows) r.putAll(row("switchTextOn", "ON", "switchTextOff", "OFF"));
        SettingsAdapter a = new SettingsAdapter(c, rows, new SettingsAdapter.ValueClickListener() {
            public void onItemClick(HashMap item, int position, View view) {
                seen.add(item.get("text") + "@" + position);
            }
        }, new SettingsAdapter.ToggleListener() {
            public void onItemChecked(HashMap item, int position, CompoundButton b, boolean isCheck) {
                seen.add(item.get("text") + "=" + isCheck);
            }
        });
        View fan = a.getView(0, null, null), afr = a.getView(1, null, null);
        // The Fan row, whose val is a Boolean, shows no value field at all: GONE, not just
        // invisible.
        assertEquals(View.GONE, fan.findViewById(R.id.editText).getVisibility());
        // 125 with deviation 10 shows as 12.5 followed by the unit; the RPM row, a String val with
        // no deviation, shows unchanged.
        assertEquals("12.5 AFR", text(afr, R.id.editText));
        assertEquals("9000 rpm", text(a.getView(2, null, null), R.id.editText));
        // The taps must reach the listeners in order: the value click with the row's text and
        // position, then the toggle with its new state, false because Fan started checked.
        afr.findViewById(R.id.editText).performClick();
        fan.findViewById(R.id.toggleButton1).performClick();
        assertEquals(Arrays.asList("AFR@1", "Fan=false"), seen);
    }

    @Test
    public void settingRowsForTextDevicesAndChoices() {
        // A device still bonding, not yet bonded.
        BluetoothDevice bonding = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(bonding).setName("ECU");
        shadowOf(bonding).setBondState(BluetoothDevice.BOND_BONDING);
        HashMap<String, Object>[] groups = new HashMap[] {
                row("title", "BT", "append", " (x)", "resId", R.layout.item_setting2, "item", new ArrayList<>(Arrays.asList("none", bonding))),
                row("title", "Rotate", "append", "", "resId", R.layout.item_setting3, "item", new ArrayList<>(Arrays.asList("a", "b")))};
        SettingAdapter a = new SettingAdapter(c, groups);
        // The group header shows title followed by append.
        assertEquals("BT (x)", text(a.getGroupView(0, false, null, null), R.id.text));
        View none = a.getChildView(0, 0, false, null, null), device = a.getChildView(0, 1, false, null, null);
        // A plain string child, unlike a device, is centred and leaves the second text empty.
        assertEquals(Gravity.CENTER, ((TextView) none.findViewById(R.id.text)).getGravity());
        assertEquals("", text(none, R.id.text2));
        // A device that is only bonding is shown as not paired.
        assertEquals(c.getString(R.string.item_NotPaired), text(device, R.id.text2));
        // In the choice group the first item's radio must be checked and the second's not; the two
        // calls also differ in isLastChild.
        assertTrue(((CompoundButton) a.getChildView(1, 0, false, null, null).findViewById(R.id.radio)).isChecked());
        assertFalse(((CompoundButton) a.getChildView(1, 1, true, null, null).findViewById(R.id.radio)).isChecked());
    }
}
