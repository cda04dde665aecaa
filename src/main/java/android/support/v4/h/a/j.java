/*
 * Wraps an accessibility record object and forwards scroll setters to a RecordImpl chosen once by
 * SDK level in the static block. Levels 15 and up get all five setters, level 14 gets only scroll
 * position and scrollable, and older levels get StubImpl, whose setters do nothing. Calls
 * therefore never fail on old devices; they are simply dropped. Equality and hash code follow the
 * wrapped record, so two wrappers of the same record are equal.
 */
package android.support.v4.h.a;

import android.os.Build;

public class j {
    private static RecordImpl impl;
    private final Object record;

    interface RecordImpl {
        void setMaxScrollX(Object record, int maxScrollX);

        void setMaxScrollY(Object record, int maxScrollY);

        void setScrollX(Object record, int scrollX);

        void setScrollY(Object record, int scrollY);

        void setScrollable(Object record, boolean scrollable);
    }

    /**
     * Used for SDK 15. Adds the max scroll setters on top of those in IcsImpl.
     */
    static class IcsMr1Impl extends IcsImpl {
        IcsMr1Impl() {
        }

        @Override
        public void setMaxScrollX(Object record, int maxScrollX) {
            AccessibilityRecordIcsMr1.setMaxScrollX(record, maxScrollX);
        }

        @Override
        public void setMaxScrollY(Object record, int maxScrollY) {
            AccessibilityRecordIcsMr1.setMaxScrollY(record, maxScrollY);
        }
    }

    /**
     * Behaves exactly like IcsMr1Impl. Used for SDK 16 and above.
     */
    static class JellyBeanImpl extends IcsMr1Impl {
        JellyBeanImpl() {
        }
    }

    /**
     * IcsImpl leaves the max scroll setters to StubImpl, so on SDK 14 calls such as c(500) and
     * d(500) are ignored.
     */
    static class IcsImpl extends StubImpl {
        IcsImpl() {
        }

        @Override
        public void setScrollX(Object record, int scrollX) {
            AccessibilityRecordIcs.setScrollX(record, scrollX);
        }

        @Override
        public void setScrollY(Object record, int scrollY) {
            AccessibilityRecordIcs.setScrollY(record, scrollY);
        }

        @Override
        public void setScrollable(Object record, boolean scrollable) {
            AccessibilityRecordIcs.setScrollable(record, scrollable);
        }
    }

    static class StubImpl implements RecordImpl {
        StubImpl() {
        }

        @Override
        public void setMaxScrollX(Object record, int maxScrollX) {
        }

        @Override
        public void setMaxScrollY(Object record, int maxScrollY) {
        }

        @Override
        public void setScrollX(Object record, int scrollX) {
        }

        @Override
        public void setScrollY(Object record, int scrollY) {
        }

        @Override
        public void setScrollable(Object record, boolean scrollable) {
        }
    }

    static {
        // The checks run from the highest level down, so each device gets the most capable
        // implementation its level allows; SDK 15, for example, fails the first test and takes
        // IcsMr1Impl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            impl = new JellyBeanImpl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            impl = new IcsMr1Impl();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            impl = new IcsImpl();
        } else {
            impl = new StubImpl();
        }
    }

    public j(Object record) {
        // The record is stored as given, and every setter passes it to impl, which under IcsImpl
        // casts it to AccessibilityRecord.
        this.record = record;
    }

    public void a(int scrollX) {
        impl.setScrollX(this.record, scrollX);
    }

    public void b(int scrollY) {
        impl.setScrollY(this.record, scrollY);
    }

    public void a(boolean scrollable) {
        impl.setScrollable(this.record, scrollable);
    }

    public void c(int maxScrollX) {
        impl.setMaxScrollX(this.record, maxScrollX);
    }

    public void d(int maxScrollY) {
        impl.setMaxScrollY(this.record, maxScrollY);
    }

    @Override
    public int hashCode() {
        // A null record hashes to 0, which matches equals treating two null records as equal.
        return this.record == null ? 0 : this.record.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Comparing exact classes means an instance of a subclass never equals a plain j, even
        // when both wrap the same record.
        if (getClass() != obj.getClass()) {
            return false;
        }
        j other = (j) obj;
        if (this.record == null) {
            if (other.record != null) {
                return false;
            }
        } else if (!this.record.equals(other.record)) {
            return false;
        }
        return true;
    }
}
