package android.support.v4.h.a;

import android.os.Build;

/**
 * Wraps one record object. Setters go through the implementation chosen by SDK level and do
 * nothing where that level lacks them.
 */
public class j {
    private static c a;
    private final Object b;

    interface c {
        void c(Object record, int maxScrollX);

        void d(Object record, int maxScrollY);

        void a(Object record, int scrollX);

        void b(Object record, int scrollY);

        void a(Object record, boolean scrollable);
    }

    /**
     * Used for SDK 15. Adds the max scroll setters on top of those in a_2.
     */
    static class b extends a_2 {
        b() {
        }

        @Override
        public void c(Object record, int maxScrollX) {
            l.a(record, maxScrollX);
        }

        @Override
        public void d(Object record, int maxScrollY) {
            l.b(record, maxScrollY);
        }
    }

    /**
     * Behaves exactly like b. Used for SDK 16 and above.
     */
    static class d extends b {
        d() {
        }
    }

    static class a_2 extends e {
        a_2() {
        }

        @Override
        public void a(Object record, int scrollX) {
            k.a(record, scrollX);
        }

        @Override
        public void b(Object record, int scrollY) {
            k.b(record, scrollY);
        }

        @Override
        public void a(Object record, boolean scrollable) {
            k.a(record, scrollable);
        }
    }

    /**
     * Below SDK 14 every setter is a no-op.
     */
    static class e implements c {
        e() {
        }

        @Override
        public void c(Object record, int maxScrollX) {
        }

        @Override
        public void d(Object record, int maxScrollY) {
        }

        @Override
        public void a(Object record, int scrollX) {
        }

        @Override
        public void b(Object record, int scrollY) {
        }

        @Override
        public void a(Object record, boolean scrollable) {
        }
    }

    static {
        // Checked from newest to oldest, so each level gets the fullest variant it supports.
        if (Build.VERSION.SDK_INT >= 16) {
            a = new d();
        } else if (Build.VERSION.SDK_INT >= 15) {
            a = new b();
        } else if (Build.VERSION.SDK_INT >= 14) {
            a = new a_2();
        } else {
            a = new e();
        }
    }

    public j(Object record) {
        this.b = record;
    }

    public void a(int scrollX) {
        a.a(this.b, scrollX);
    }

    public void b(int scrollY) {
        a.b(this.b, scrollY);
    }

    public void a(boolean scrollable) {
        a.a(this.b, scrollable);
    }

    public void c(int maxScrollX) {
        a.c(this.b, maxScrollX);
    }

    public void d(int maxScrollY) {
        a.d(this.b, maxScrollY);
    }

    @Override
    public int hashCode() {
        // Hash and equality depend only on the wrapped record, so two wrappers of the same record
        // compare equal.
        return this.b == null ? 0 : this.b.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        j other = (j) obj;
        if (this.b == null) {
            if (other.b != null) {
                return false;
            }
        } else if (!this.b.equals(other.b)) {
            return false;
        }
        return true;
    }
}
