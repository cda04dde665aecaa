package android.support.v4.h.a;

import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a node provider object chosen once by SDK level. Subclasses override the four lookup
 * methods below, which by default return no nodes and handle no actions.
 */
public class g {
    private static a_2 a;
    private final Object b;

    interface a_2 {
        Object a(g provider);
    }

    static class c extends d {
        c() {
        }

        @Override
        public Object a(final g provider) {
            return i.a(new i.a_2() {
                @Override
                public Object a(int virtualViewId) {
                    android.support.v4.h.a.b info = provider.a(virtualViewId);
                    return info == null ? null : info.a();
                }

                @Override
                public List<Object> a(String text, int virtualViewId) {
                    List<android.support.v4.h.a.b> infos = provider.a(text, virtualViewId);
                    List<Object> ret = new ArrayList();
                    // The default lookup returns null: that is no nodes.
                    int infoCount = infos == null ? 0 : infos.size();
                    for (int i = 0; i < infoCount; i++) {
                        ret.add(infos.get(i).a());
                    }
                    return ret;
                }

                @Override
                public boolean a(int virtualViewId, int action, Bundle arguments) {
                    return provider.a(virtualViewId, action, arguments);
                }

                @Override
                public Object b(int focused) {
                    android.support.v4.h.a.b info = provider.b(focused);
                    return info == null ? null : info.a();
                }
            });
        }
    }

    static class b extends d {
        b() {
        }

        @Override
        public Object a(final g provider) {
            // Used for SDK 16 to 18. Forwards the same calls as c, but without the focus lookup.
            return h.a(new h.a_2() {
                @Override
                public Object a(int virtualViewId) {
                    android.support.v4.h.a.b info = provider.a(virtualViewId);
                    return info == null ? null : info.a();
                }

                @Override
                public List<Object> a(String text, int virtualViewId) {
                    List<android.support.v4.h.a.b> infos = provider.a(text, virtualViewId);
                    List<Object> ret = new ArrayList();
                    // The default lookup returns null: that is no nodes.
                    int infoCount = infos == null ? 0 : infos.size();
                    for (int i = 0; i < infoCount; i++) {
                        ret.add(infos.get(i).a());
                    }
                    return ret;
                }

                @Override
                public boolean a(int virtualViewId, int action, Bundle arguments) {
                    return provider.a(virtualViewId, action, arguments);
                }
            });
        }
    }

    /**
     * Below SDK 16 no provider is built, so a() on g returns null.
     */
    static class d implements a_2 {
        d() {
        }

        @Override
        public Object a(g provider) {
            return null;
        }
    }

    static {
        if (Build.VERSION.SDK_INT >= 19) {
            a = new c();
        } else if (Build.VERSION.SDK_INT >= 16) {
            a = new b();
        } else {
            a = new d();
        }
    }

    public g() {
        // Runs during construction, before subclass fields are set. The returned provider only
        // keeps this reference and calls back later.
        this.b = a.a(this);
    }

    /**
     * Keeps the given object as it is, without any SDK check.
     */
    public g(Object provider) {
        this.b = provider;
    }

    public android.support.v4.h.a.b a(int virtualViewId) {
        return null;
    }

    public List<android.support.v4.h.a.b> a(String text, int virtualViewId) {
        return null;
    }

    public boolean a(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    public android.support.v4.h.a.b b(int focus) {
        return null;
    }

    public Object a() {
        return this.b;
    }
}
