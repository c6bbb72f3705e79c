/*
 * Turns the device's replies to the settings screen into screen updates. Each message carries the
 * reply bytes under "data" and is dispatched on its type in msg.what. Recording-mode replies
 * update the stored mode and its label. Each reply that finishes a request stops the activity's
 * timeout, hides the loading view and shows a success or failure dialog.
 */
package com.tutk.kalay;

import android.os.Message;
import android.view.View;

import com.tutk.IOTC.Packet;
import com.tutk.onf.R;

/**
 * Replies to the settings requests: 787 recording mode (channel, mode), 785 set recording mode,
 * 2071 time sync, 897 format (storage, result byte); an int result of 0 is a success.
 */
class EditDeviceHandlerCallback implements MessageHandler.HandlerCallback {
    final EditDeviceActivity activity;

    EditDeviceHandlerCallback(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] data = msg.getData().getByteArray("data");
        if (data == null) {
            return;
        }
        switch (msg.what) {
            case 787:
                // The mode sits at offset 4, so eight bytes are needed; a shorter reply is ignored
                // and done is not called, so the loading view stays up.
                if (data.length >= 8) {
                    showRecordingMode(Packet.byteArrayToInt_Little(data, 4));
                }
                break;
            case 785:
                // A reply shorter than four bytes counts as a failure; on success the mode the
                // user picked, held in pendingPosition, is shown.
                boolean ok = data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 0;
                if (ok) {
                    showRecordingMode(activity.pendingPosition);
                }
                done(ok);
                break;
            case 2071:
                done(data.length >= 4 && Packet.byteArrayToInt_Little(data, 0) == 0);
                break;
            case 897:
                done(data.length >= 5 && data[4] == 0);
                break;
        }
    }

    private void showRecordingMode(int mode) {
        // A mode outside recordingModes leaves recordingMode and its label unchanged, so the array
        // index cannot go out of bounds.
        if (mode >= 0 && mode < activity.recordingModes.length) {
            activity.recordingMode = mode;
            activity.recordingText.setText(activity.recordingModes[mode]);
        }
    }

    private void done(boolean ok) {
        activity.cancelTimeout();
        activity.loadingLayout.setVisibility(View.GONE);
        new MessageDialog(activity, activity.getText(ok ? R.string.tips_edit_camera_success : R.string.tips_edit_camera_fail).toString(),
                activity.getText(R.string.ok).toString()).show();
    }
}
