package com.tutk.kalay;

import android.view.View;

/**
 * OK of the "password changed" message: closes it and reconnects the camera with the new
 * password.
 */
class PasswordChangeOkListener implements View.OnClickListener {

    final NewMultiViewActivity activity;
    final MessageDialog dialog;
    final CameraDevice device;
    final CameraInfo info;

    PasswordChangeOkListener(NewMultiViewActivity activity, MessageDialog dialog, CameraDevice device, CameraInfo info) {
        this.activity = activity;
        this.dialog = dialog;
        this.device = device;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The session is dropped and rebuilt with the password now held in info.
        device.TK_disconnect();
        device.TK_connect(info.uid, info.viewAccount, info.viewPassword);
    }
}
