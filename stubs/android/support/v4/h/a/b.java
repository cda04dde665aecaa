// Stand-in for the support library's accessibility node-info wrapper android.support.v4.h.a.b
// (AccessibilityNodeInfoCompat under its shrunk name): called members only; it wraps a platform
// android.view.accessibility.AccessibilityNodeInfo and hands it back from a().
package android.support.v4.h.a;

public class b {
    private final Object info;

    public b(Object info) {
        this.info = info;
    }

    /** The wrapped AccessibilityNodeInfo. */
    public Object a() {
        return info;
    }
}
