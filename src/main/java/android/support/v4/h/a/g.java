/*
 * Adapts overridable node-lookup methods to a platform AccessibilityNodeProvider. At class load
 * the static block picks one shared ProviderImpl by SDK level. The no-argument constructor asks
 * that ProviderImpl to build a provider whose Bridge calls back into this object's a(int),
 * a(String, int) and a(int, int, Bundle), and from SDK 19 also b(int), converting each returned b
 * with its a(). Subclasses override those methods, and the defaults report nothing found and no
 * action done. a() then hands out the built provider, or null below SDK 16.
 */
package android.support.v4.h.a;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class g {
    /**
     * Set once in the static block and shared by every instance.
     */
    private static ProviderImpl impl;
    private final Object provider;

    interface ProviderImpl {
        Object newAccessibilityNodeProvider(g compat);
    }

    static class KitKatImpl extends StubImpl {
        KitKatImpl() {
        }

        @Override
        public Object newAccessibilityNodeProvider(final g compat) {
            return AccessibilityNodeProviderKitKat.newProvider(new AccessibilityNodeProviderKitKat.Bridge() {
                @Override
                public Object createAccessibilityNodeInfo(int virtualViewId) {
                    // A null from the lookup is passed on as null instead of being converted.
                    b info = compat.a(virtualViewId);
                    return info == null ? null : info.a();
                }

                @Override
                public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                    List<b> infos = compat.a(text, virtualViewId);
                    List<Object> ret = new ArrayList();
                    // The default lookup returns null: that is no nodes.
                    int infoCount = infos == null ? 0 : infos.size();
                    for (int i = 0; i < infoCount; i++) {
                        // Elements are converted in order, so three nodes found give a three-item
                        // list, and the list must hold no null element because each one is
                        // dereferenced.
                        ret.add(infos.get(i).a());
                    }
                    return ret;
                }

                @Override
                public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                    return compat.a(virtualViewId, action, arguments);
                }

                @Override
                public Object findFocus(int focused) {
                    b info = compat.b(focused);
                    return info == null ? null : info.a();
                }
            });
        }
    }

    static class JellyBeanImpl extends StubImpl {
        JellyBeanImpl() {
        }

        @Override
        public Object newAccessibilityNodeProvider(final g compat) {
            // Used for SDK 16 to 18. Forwards the same calls as KitKatImpl, but without the focus
            // lookup.
            return AccessibilityNodeProviderJellyBean.newProvider(new AccessibilityNodeProviderJellyBean.Bridge() {
                @Override
                public Object createAccessibilityNodeInfo(int virtualViewId) {
                    b info = compat.a(virtualViewId);
                    return info == null ? null : info.a();
                }

                @Override
                public List<Object> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
                    List<b> infos = compat.a(text, virtualViewId);
                    List<Object> ret = new ArrayList();
                    // The default lookup returns null: that is no nodes.
                    int infoCount = infos == null ? 0 : infos.size();
                    for (int i = 0; i < infoCount; i++) {
                        ret.add(infos.get(i).a());
                    }
                    return ret;
                }

                @Override
                public boolean performAction(int virtualViewId, int action, Bundle arguments) {
                    return compat.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    static class StubImpl implements ProviderImpl {
        StubImpl() {
        }

        @Override
        public Object newAccessibilityNodeProvider(g compat) {
            // Below SDK 16 no provider is built, so a() on an instance made by the default
            // constructor returns null.
            return null;
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            impl = new KitKatImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanImpl();
        } else {
            impl = new StubImpl();
        }
    }

    public g() {
        // The provider keeps this instance, so its callbacks reach whatever overrides the subclass
        // defines.
        this.provider = impl.newAccessibilityNodeProvider(this);
    }

    public g(Object provider) {
        // Wraps an existing provider object as given; no Bridge is built, so that provider never
        // calls the overridable methods here.
        this.provider = provider;
    }

    public b a(int virtualViewId) {
        return null;
    }

    public List<b> a(String text, int virtualViewId) {
        return null;
    }

    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public b b(int focus) {
        return null;
    }

    public Object a() {
        return this.provider;
    }
}
