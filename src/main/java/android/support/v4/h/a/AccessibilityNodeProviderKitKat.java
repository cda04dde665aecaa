/*
 * Wraps a Bridge in an anonymous AccessibilityNodeProvider that forwards node creation, text
 * search, focus lookup and actions one to one, casting each Object result to the platform type.
 * The Bridge captured at creation is the only state, so one provider keeps serving the same Bridge
 * for its whole lifetime.
 */
package android.support.v4.h.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Same as AccessibilityNodeProviderJellyBean, but also forwards findFocus. The static block in g
 * picks this only from SDK 19.
 */
class AccessibilityNodeProviderKitKat {
    public static Object newProvider(final Bridge callback) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) callback.createAccessibilityNodeInfo(virtualViewId);
            }

            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                // The raw cast lets the List<Object> stand in as a List<AccessibilityNodeInfo>
                // without checking its elements.
                return (List) callback.findAccessibilityNodeInfosByText(text, virtualViewId);
            }

            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                // The focus argument goes through unchanged, and a null from the Bridge is
                // returned as null.
                return (AccessibilityNodeInfo) callback.findFocus(focus);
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

        Object findFocus(int focus);
    }
}
