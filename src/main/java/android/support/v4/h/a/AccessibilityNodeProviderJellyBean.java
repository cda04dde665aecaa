/*
 * Builds a platform AccessibilityNodeProvider whose methods pass their arguments to the given
 * Bridge and return its answer, cast to the platform types. The Bridge deals only in Object, so
 * callers can supply nodes without naming platform classes.
 */
package android.support.v4.h.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

class AccessibilityNodeProviderJellyBean {
    public static Object newProvider(final Bridge callback) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) callback.createAccessibilityNodeInfo(virtualViewId);
            }

            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The raw List cast passes the Bridge's list through unchecked, so an element that
                // is not an AccessibilityNodeInfo fails only when it is read.
                return (List) callback.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return callback.performAction(virtualViewId, action, arguments);
            }
        };
    }

    interface Bridge {
        Object createAccessibilityNodeInfo(int virtualViewId);

        List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId);

        boolean performAction(int virtualViewId, int action, Bundle arguments);
    }
}
