/*
 * Checks ValueUtils' boxed-type tests, safe conversions and time formatting. It also checks
 * ScreenUtils' aspect tests, layout lookup and dp conversion on Robolectric screens set by
 * qualifiers.
 */
package com.lanvaVia.aRacerMobile.util;

import static org.junit.Assert.*;

import android.content.Context;
import com.lanvaVia.aRacerMobile.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ValueAndScreenRulesTest {
    @Test
    public void valueRules() {
        assertTrue(ValueUtils.isFloat(1.5f));
        // A boxed Double is not a float.
        assertFalse(ValueUtils.isFloat(1.5d));
        assertTrue(ValueUtils.isInteger(3));
        assertFalse(ValueUtils.isInteger(3L));
        assertFalse(ValueUtils.isInteger(3f));
        // A float is truncated toward zero, while a String or null gives -1 and strings are not
        // parsed.
        assertEquals(2, ValueUtils.toIntSafe(2.9f));
        assertEquals(-1, ValueUtils.toIntSafe("2"));
        assertEquals(-1, ValueUtils.toIntSafe(null));
        assertEquals(3f, ValueUtils.toFloatSafe(3), 0f);
        assertEquals(-1f, ValueUtils.toFloatSafe("3"), 0f);
        // 3725 s = 3600 + 120 + 5, so 1 h, 2 min, 5 s.
        assertEquals("01:02:05", ValueUtils.formatTime(3725));
        // Hours do not wrap at 24: 90000 s is 25 h.
        assertEquals("25:00:00", ValueUtils.formatTime(90000));
        // Negative seconds clamp to zero.
        assertEquals("00:00:00", ValueUtils.formatTime(-5));
    }

    @Test
    @Config(qualifiers = "w640dp-h1024dp-xhdpi")
    public void screenRulesOnAn8x5Screen() {
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(ScreenUtils.isAspect8x5(c));
        assertFalse(ScreenUtils.isAspect4x3(c));
        assertEquals(R.layout.page_index, ScreenUtils.getLayoutId(c, "page_index")); // no _8_5 variant
        assertEquals(0, ScreenUtils.getLayoutId(c, "page_none"));
        // xhdpi has density 2, so 10 dp gives 20 px.
        assertEquals(20, ScreenUtils.dpToPixelsInt(c, 10));
        assertEquals(-1, ScreenUtils.dpToPixels(null, 10), 0);
    }

    @Test
    @Config(qualifiers = "w768dp-h1024dp")
    public void screenRulesOnA4x3Screen() {
        Context c = RuntimeEnvironment.getApplication();
        assertTrue(ScreenUtils.isAspect4x3(c));
        assertFalse(ScreenUtils.isAspect8x5(c));
    }
}
