package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

/**
 * OK of the "password changed" message: closes it; the camera is already connecting with the
 * new password.
 */
class DialogOkClickListener implements View.OnClickListener {
    final LiveViewMessageCallback callback;
    final AlertDialog dialog;

    DialogOkClickListener(LiveViewMessageCallback callback, AlertDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes. Nothing is resent, because the reconnect with the new password is already
        // under way.
        dialog.dismiss();
    }
}
