/*
 * Checks through platform calls what the test expects of g and j: a provider taken from an
 * anonymous g subclass must answer each platform lookup from the matching override, a g with no
 * overrides must answer everything empty, and scroll values set through a j must show on the
 * platform record it was built with.
 */
package com.lanvaVia.aRacerMobile;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.support.v4.h.a.b;
import android.support.v4.h.a.g;
import android.support.v4.h.a.j;
import android.view.accessibility.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessibilityCompatTest {
    @Test
    public void providerForwardsToTheLookups() {
        final AccessibilityNodeInfo node = new AccessibilityNodeInfo();
        final AccessibilityNodeInfo focused = new AccessibilityNodeInfo();
        // The casts expect a() to return a platform AccessibilityNodeProvider, and the checks
        // below expect the very node instances the overrides wrapped.
        AccessibilityNodeProvider p = (AccessibilityNodeProvider) new g() {
            @Override
            public b a(int id) {
                return id == 7 ? new b(node) : null;
            }

            @Override
            public List<b> a(String text, int id) {
                // Both nodes come back whatever the text, so the platform list must hold node then
                // focused, in that order.
                return List.of(new b(node), new b(focused));
            }

            @Override
            public boolean a(int id, int action, Bundle args) {
                // Only a click on id 7 succeeds; a focus action on the same id must report false.
                return id == 7 && action == AccessibilityNodeInfo.ACTION_CLICK;
            }

            @Override
            public b b(int focus) {
                return new b(focused);
            }
        }.a();
        assertSame(node, p.createAccessibilityNodeInfo(7));
        assertNull(p.createAccessibilityNodeInfo(8));
        assertEquals(List.of(node, focused), p.findAccessibilityNodeInfosByText("x", 7));
        assertTrue(p.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
        assertFalse(p.performAction(7, AccessibilityNodeInfo.ACTION_FOCUS, null));
        assertSame(focused, p.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));

        // With nothing overridden, every lookup must come back empty: null nodes, an empty list
        // and false for an action.
        AccessibilityNodeProvider plain = (AccessibilityNodeProvider) new g().a();
        assertNull(plain.createAccessibilityNodeInfo(7));
        assertNull(plain.findFocus(AccessibilityNodeInfo.FOCUS_INPUT));
        assertTrue(plain.findAccessibilityNodeInfosByText("x", 7).isEmpty());
        assertFalse(plain.performAction(7, AccessibilityNodeInfo.ACTION_CLICK, null));
    }

    @Test
    public void recordGetsScrollValues() {
        // Values go in through w and are read straight from r. The distinct values 3, 4, 30 and 40
        // make any swap of X with Y, or of offset with maximum, fail.
        AccessibilityRecord r = AccessibilityRecord.obtain();
        j w = new j(r);
        w.a(3);
        w.b(4);
        w.c(30);
        w.d(40);
        w.a(true);
        assertEquals(3, r.getScrollX());
        assertEquals(4, r.getScrollY());
        assertEquals(30, r.getMaxScrollX());
        assertEquals(40, r.getMaxScrollY());
        assertTrue(r.isScrollable());
    }
}
