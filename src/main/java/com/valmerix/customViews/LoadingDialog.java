package com.valmerix.customViews;

import android.app.ProgressDialog;
import android.content.Context;

import com.valmerix.R;

/**
 * One progress dialog at a time, shown while the app waits for the server.
 */
public class LoadingDialog {
    /**
     * Static, so there is one dialog for all screens. It keeps the context it was shown with until
     * dismissed.
     */
    private static ProgressDialog dialog;

    public static void show(Context context) {
        // Closes any earlier dialog first; otherwise it would stay up with nothing left to dismiss
        // it.
        dismiss();
        dialog = ProgressDialog.show(context, null, context.getString(R.string.loading));
    }

    public static void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so that a second dismiss does nothing.
            dialog = null;
        }
    }
}
