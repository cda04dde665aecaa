// Stand-in for the support library's android.support.v7.app.AlertDialog: called members only,
// backed by the platform. The Builder wraps android.app.AlertDialog.Builder and this class is a thin
// wrapper around the platform android.app.AlertDialog it creates.
package android.support.v7.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Unlike the support library's AlertDialog, which extends AppCompatDialog, this is not a Dialog;
 * it only forwards calls to the wrapped platform dialog.
 */
public class AlertDialog {
    private final android.app.AlertDialog platform;

    AlertDialog(android.app.AlertDialog platform) {
        this.platform = platform;
    }

    public void setMessage(CharSequence message) {
        platform.setMessage(message);
    }

    public ListView getListView() {
        return platform.getListView();
    }

    public void show() {
        platform.show();
    }

    public static class Builder {
        private final android.app.AlertDialog.Builder platform;

        public Builder(Context context) {
            platform = new android.app.AlertDialog.Builder(context);
        }

        public Builder setTitle(CharSequence title) {
            platform.setTitle(title);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            platform.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            platform.setView(view);
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            platform.setAdapter(adapter, listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setPositiveButton(text, listener);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            platform.setNegativeButton(text, listener);
            return this;
        }

        public AlertDialog create() {
            return new AlertDialog(platform.create());
        }
    }
}
