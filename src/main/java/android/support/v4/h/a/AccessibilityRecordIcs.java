/*
 * Static helpers cast the given Object to AccessibilityRecord and call the matching scroll setter
 * on it, so an object that is not a record throws ClassCastException.
 */
package android.support.v4.h.a;

import android.view.accessibility.AccessibilityRecord;

class AccessibilityRecordIcs {
    public static void setScrollX(Object record, int scrollX) {
        ((AccessibilityRecord) record).setScrollX(scrollX);
    }

    public static void setScrollY(Object record, int scrollY) {
        ((AccessibilityRecord) record).setScrollY(scrollY);
    }

    public static void setScrollable(Object record, boolean scrollable) {
        ((AccessibilityRecord) record).setScrollable(scrollable);
    }
}
