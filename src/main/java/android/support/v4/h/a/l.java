package android.support.v4.h.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Same casting rule as k. Only reached from SDK 15 and above.
 */
class l {
    public static void a(Object record, int maxScrollX) {
        ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
    }

    public static void b(Object record, int maxScrollY) {
        ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
    }
}
