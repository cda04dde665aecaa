/*
 * Places gauges directly in MainActivity's content frame and checks two rules. First, the numbers
 * printed along a scale follow the gauge's parameter and its number of label slots, and they are
 * formatted for the current locale. Second, a value above GaugeManager.upperLimitMap or below
 * lowerLimitMap turns the colour bar red, or turns the second value's text red. Native graphics
 * mode lets red() draw the bar into a real bitmap and measure its pixels.
 */
package com.lanvaVia.aRacerMobile.gauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaVia.aRacerMobile.MainActivity;
import com.lanvaVia.aRacerMobile.R;
import com.lanvaVia.aRacerMobile.data.EcuParams;
import com.lanvaVia.aRacerMobile.gauge.allGauge.*;
import com.lanvaVia.aRacerMobile.gauge.view.GaugeView;
import com.lanvaVia.aRacerMobile.monitor.MonitorTest;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Scale labels from a parameter's range, and the limits that turn a gauge red. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GaugeRulesTest {
    private MainActivity activity;
    private ViewGroup frame;

    @Before
    public void start() throws ReflectiveOperationException {
        MonitorTest.clearStatics();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        frame = activity.findViewById(R.id.content_frame);
    }

    /** True when the drawn colour bar is tinted red rather than blue. */
    public static boolean red(GaugeView gauge) {
        // The bar is drawn at its laid-out size into an ARGB bitmap, and every pixel is then read
        // back.
        View bar = gauge.findViewById(R.id.color_bar);
        Bitmap b = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(b));
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // The bar counts as red when the sum of red minus blue over all pixels is positive. The
        // alpha sum guards against an empty drawing, which would otherwise read as not red.
        long redness = 0, drawn = 0;
        for (int p : px) {
            redness += Color.red(p) - Color.blue(p);
            drawn += Color.alpha(p);
        }
        assertTrue("bar draws nothing", drawn > 0);
        return redness > 0;
    }

    private static String labels(GaugeView g) {
        StringBuilder s = new StringBuilder();
        TextView num;
        // Looks up num0, num1 and so on by resource name, and stops at the first index with no
        // matching view, so the label count is the gauge's own slot count.
        for (int i = 0; (num = g.findViewById(g.getResources().getIdentifier("num" + i, "id",
                g.getContext().getPackageName()))) != null; i++)
            s.append(num.getText()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void scaleLabelsComeFromTheParameterRange() {
        // Without setParaName1, a Gauge17 shows eleven labels from 0 to 20.
        assertEquals("0 2 4 6 8 10 12 14 16 18 20", labels(new Gauge17(activity, frame)));
        String[][] cases = {{"T_Eng", "0 60 120 180 240"}, {"SA", "-120 -60 0 60 120"},
                {"TPS_Percent", "0 25 50 75 100"}, {"Volt_Batt_indx", "0 6 12 18 24"},
                {"Vehicle_Speed", "0 60 120 180 240"}, {"Acc_Fuel_Mult", "0 0.5 1 1.5 2"},
                {"T_Eng", "0 100 200"}, {"Cyl1_Comn_FuelPW", "0 150 300"}};
        for (String[] c : cases) { // Gauge21 has five labels, Gauge20_2 three
            // The step depends on both the parameter and the gauge: T_Eng reads 0 to 240 in steps
            // of 60 on five labels, but 0, 100, 200 on three.
            GaugeView g = c[1].split(" ").length == 5 ? new Gauge21(activity, frame) : new Gauge20_2(activity, frame);
            g.setParaName1(c[0]);
            assertEquals(c[0], c[1], labels(g));
        }
        // Half steps are printed with the locale's decimal comma, and whole values keep no
        // decimals, as in 1 rather than 1,0.
        Locale.setDefault(Locale.GERMANY); // a step below 1 with a decimal comma
        GaugeView g = new Gauge21(activity, frame);
        g.setParaName1("Acc_Fuel_Mult");
        assertEquals("0 0,5 1 1,5 2", labels(g));
    }

    private void show(GaugeView g, float value) {
        g.setNum1(value);
        // The redraw is posted, so 200 ms of idling lets it run before the bar is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void limitsTurnTheBarRed() {
        GaugeView rpm = new Gauge17(activity, frame);
        GaugeView battery = new Gauge18_1(activity, frame);
        battery.setParaName1("Volt_Batt_indx");
        // live updates redraw only a value whose object changed: keep the current ones
        rpm.lastVal1 = EcuParams.getVal("RPM");
        rpm.lastVal2 = EcuParams.getVal("Vehicle_Speed");
        battery.lastVal1 = EcuParams.getVal("Volt_Batt_indx");
        // The RPM limit is an Integer and the other two are Floats, which covers both kinds of map
        // value.
        GaugeManager.upperLimitMap.put("RPM", 6000);
        GaugeManager.lowerLimitMap.put("Volt_Batt_indx", 12.0f);
        GaugeManager.upperLimitMap.put("Vehicle_Speed", 100.0f);
        // An upper limit is exclusive: 6000 stays blue and 6001 is red. Dropping to 5000 clears
        // the red again.
        show(rpm, 6000);
        assertFalse(red(rpm));
        show(rpm, 6001);
        assertTrue(red(rpm));
        show(rpm, 5000);
        assertFalse(red(rpm));
        // A lower limit is exclusive too: 11.5 is red and exactly 12.0 is not.
        show(battery, 11.5f);
        assertTrue(red(battery));
        show(battery, 12.0f);
        assertFalse(red(battery));
        // Gauge17's second value is Vehicle_Speed, as lastVal2 shows. Its text colour changes
        // right after setNum2, with no idling: red above 100, white again below it.
        TextView speed = rpm.findViewById(R.id.para_num2);
        rpm.setNum2(120.5f);
        assertEquals(Color.RED, speed.getCurrentTextColor());
        rpm.setNum2(99.5f);
        assertEquals(Color.WHITE, speed.getCurrentTextColor());
    }
}
