/*
 * Builds a four-line text from the device's nickname and UID, the activity's connStatus and the
 * library's IOTC version, and shows it in an alert with one OK button.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.onf.R;

/**
 * Shows what the app knows of the device: name, UID, connection state and the P2P version.
 */
class InfoClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    InfoClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Camera.getIOTCamerVersion is called statically, so that line shows the library's
        // version, not this device's.
        String text = activity.getText(R.string.txtNickName) + ": " + activity.device.nickName + "\n"
                + activity.getText(R.string.txtUID) + ": " + activity.device.uid + "\n"
                + activity.getText(R.string.txt_status) + ": " + activity.connStatus + "\n"
                + activity.getText(R.string.txt_iotc_version) + ": " + Camera.getIOTCamerVersion();
        new AlertDialog.Builder(activity).setTitle(activity.getText(R.string.txtDeviceInfo))
                .setMessage(text).setPositiveButton(activity.getText(R.string.ok), null).show();
    }
}
