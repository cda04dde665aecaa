package android.support.v4.h.a;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

/**
 * Same as h, but also forwards findFocus. The static block in g picks this only from SDK 19.
 */
class i {
    public static Object a(final a_2 callback) {
        return new AccessibilityNodeProvider() {
            @Override
            public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
                return (AccessibilityNodeInfo) callback.a(virtualViewId);
            }

            @Override
            public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                return (List) callback.a(text, virtualViewId);
            }

            @Override
            public AccessibilityNodeInfo findFocus(int focus) {
                // A null from the callback passes through as no focused node. Any other type makes
                // the cast throw.
                return (AccessibilityNodeInfo) callback.b(focus);
            }

            @Override
            public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                return callback.a(virtualViewId, action, arguments);
            }
        };
    }

    interface a_2 {
        Object a(int virtualViewId);

        List<Object> a(String text, int virtualViewId);

        boolean a(int virtualViewId, int action, Bundle arguments);

        Object b(int focus);
    }
}
