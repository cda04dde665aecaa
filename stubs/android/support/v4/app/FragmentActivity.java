// Stand-in for the support library's android.support.v4.app.FragmentActivity: called members only,
// backed by the platform activity's own android.app.FragmentManager.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            // Shares the platform manager, unlike the support library.
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}
