// Stand-in for the support library's android.support.v4.widget.DrawerLayout: called members only,
// backed by the platform FrameLayout. The drawer is the child laid out with layout_gravity
// start/left; it is shown above the content when open and gone when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The drawer starts closed.
        View drawer = findDrawer(Gravity.LEFT);
        if (drawer != null) {
            drawer.setVisibility(View.GONE);
        }
    }

    /** The child whose layout_gravity puts it on the same side as the given gravity, or null. */
    private View findDrawer(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childGravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
            if (childGravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
                continue;
            }
            int childSide = Gravity.getAbsoluteGravity(childGravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
            if (childSide == side) {
                return child;
            }
        }
        return null;
    }

    private View requireDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + Gravity.toString(gravity));
        }
        return drawer;
    }

    public boolean isDrawerOpen(View drawer) {
        // Any visible view counts as open here; DrawerLayout throws for a view that is not a
        // drawer.
        return drawer.getVisibility() == View.VISIBLE;
    }

    public void openDrawer(View drawer) {
        drawer.setVisibility(View.VISIBLE);
        drawer.bringToFront();
    }

    public void openDrawer(int gravity) {
        openDrawer(requireDrawer(gravity));
    }

    public void closeDrawer(View drawer) {
        drawer.setVisibility(View.GONE);
    }

    public void closeDrawer(int gravity) {
        closeDrawer(requireDrawer(gravity));
    }

    public int getDrawerLockMode(int gravity) {
        // The gravity is ignored; DrawerLayout keeps a lock mode per side.
        return lockMode;
    }

    /** Sets the lock mode of the drawer; locking it closed closes it. */
    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) {
            View drawer = findDrawer(Gravity.LEFT);
            if (drawer != null) {
                closeDrawer(drawer);
            }
        }
    }
}
