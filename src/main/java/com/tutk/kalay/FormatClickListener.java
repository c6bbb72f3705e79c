/*
 * Confirms with a dialog and then sends the SD format request to channel 0. The same object serves
 * as the button's click listener and the dialog's Yes listener. After sending, it shows the
 * loading layout and arms the activity's timeout.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tutk.onf.R;

/**
 * After a confirmation, formats the device's SD card (IO control 896: storage 0, 4 reserved;
 * reply 897).
 */
class FormatClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final EditDeviceActivity activity;

    FormatClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // No leaves the negative listener null, which only dismisses.
        new AlertDialog.Builder(activity).setMessage(activity.getText(R.string.txtFormatSD))
                .setPositiveButton(activity.getText(R.string.btnYes), this)
                .setNegativeButton(activity.getText(R.string.btnNo), null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Without a camera, Yes only closes the dialog.
        if (activity.camera == null) {
            return;
        }
        activity.camera.TK_sendIOCtrlToChannel(0, 896, new byte[8]);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // The old timeout is cancelled first, so only one timeoutTask is pending for this request.
        activity.cancelTimeout();
        activity.handler.postDelayed(activity.timeoutTask, activity.timeoutMs);
    }
}
