/*
 * Works in two steps. A view click opens a single-choice list of activity.recordingModes with the
 * current mode checked. Picking an item sends the request and shows the loading view until the
 * reply arrives or timeoutTask runs.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tutk.IOTC.Packet;
import com.tutk.onf.R;

/**
 * Chooses the recording mode and sends it to channel 0 (IO control 784: channel, mode, 4
 * reserved; reply 785 handled by EditDeviceHandlerCallback).
 */
class RecordingClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final EditDeviceActivity activity;

    RecordingClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setTitle(activity.getText(R.string.txtRecordingMode))
                .setSingleChoiceItems(activity.recordingModes, activity.recordingMode, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.camera == null) {
            return;
        }
        // pendingPosition keeps the picked index while the reply is awaited.
        activity.pendingPosition = which;
        // The payload has 12 bytes: channel 0 at offset 0, the mode at offset 4 in little-endian
        // order, then 4 zero bytes. Picking item 2 gives bytes 4..7 = 02 00 00 00.
        byte[] data = new byte[12];
        System.arraycopy(Packet.intToByteArray_Little(which), 0, data, 4, 4);
        activity.camera.TK_sendIOCtrlToChannel(0, 784, data);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.cancelTimeout();
        activity.handler.postDelayed(activity.timeoutTask, activity.timeoutMs);
    }
}
