package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

/**
 * Cancel of the change security code dialog keeps the password and starts the show.
 */
class LiveViewPasswordCancelListener implements View.OnClickListener {
    final LiveViewNewActivity activity;
    final AlertDialog dialog;

    LiveViewPasswordCancelListener(LiveViewNewActivity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Dismissed before cancel, which starts the show with the password unchanged.
        dialog.dismiss();
        activity.cancel();
    }
}
