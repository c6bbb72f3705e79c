package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

/**
 * Closes the "password changed" message of the fisheye live view.
 */
class PasswordChangedClickListener implements View.OnClickListener {
    final FisheyeLiveViewHandler handler;
    final AlertDialog dialog;

    PasswordChangedClickListener(FisheyeLiveViewHandler handler, AlertDialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Only closes the dialog; unlike PasswordChangeOkListener, no reconnect happens here.
        dialog.dismiss();
    }
}
