// Stand-in for the support library's android.support.v4.app.Fragment: called members only,
// backed by the platform. Each support fragment owns a platform android.app.Fragment (Host) that the
// platform FragmentManager adds, shows and destroys; the host hands its view calls on to this one.
package android.support.v4.app;

import android.os.Bundle;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    /** The platform fragment that stands for a support fragment inside the platform FragmentManager. */
    public static class Host extends android.app.Fragment {
        Fragment owner;

        public Host() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A host the platform recreates has no owner and so no view, unlike a recreated
            // support fragment.
            return owner == null ? null : owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (owner != null) {
                owner.onDestroyView();
            }
        }
    }

    final Host host;

    public Fragment() {
        host = new Host();
        host.owner = this;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onDestroyView() {
    }

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public Context getContext() {
        return host.getContext();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final boolean isVisible() {
        return host.isVisible();
    }

    public void setArguments(Bundle args) {
        host.setArguments(args);
    }
}
