// Stand-in for the support library's android.support.v4.app.FragmentManager: called members only,
// backed by the platform android.app.FragmentManager of the activity, which holds each support
// fragment's platform host.
package android.support.v4.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    private final android.app.FragmentManager platform;

    FragmentManager(android.app.FragmentManager platform) {
        this.platform = platform;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(platform.beginTransaction());
    }

    /** The support fragments in the order the platform manager holds them (the order they were added). */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (android.app.Fragment f : platform.getFragments()) {
            if (f instanceof Fragment.Host && ((Fragment.Host) f).owner != null) {
                fragments.add(((Fragment.Host) f).owner);
            }
        }
        return fragments;
    }

    public void popBackStack() {
        platform.popBackStack();
    }

    public int getBackStackEntryCount() {
        return platform.getBackStackEntryCount();
    }
}
