package android.support.v4.h.a;

import android.view.accessibility.AccessibilityRecord;

/**
 * Same casting rule as AccessibilityRecordIcs. Only reached from SDK 15 and above.
 */
class AccessibilityRecordIcsMr1 {
    /**
     * setMaxScrollX exists only from SDK 15, so an earlier call fails.
     */
    public static void setMaxScrollX(Object record, int maxScrollX) {
        ((AccessibilityRecord) record).setMaxScrollX(maxScrollX);
    }

    /**
     * The same SDK 15 floor applies as for setMaxScrollX.
     */
    public static void setMaxScrollY(Object record, int maxScrollY) {
        ((AccessibilityRecord) record).setMaxScrollY(maxScrollY);
    }
}
