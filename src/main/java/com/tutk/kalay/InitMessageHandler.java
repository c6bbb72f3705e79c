package com.tutk.kalay;

import android.os.Message;

/**
 * Handles the IO control replies that CameraIOCtrlListener forwards: a password-change reply is
 * passed to onDeviceDataReceived with the camera's device and info.
 */
class InitMessageHandler implements MessageHandler.HandlerCallback {

    final InitCamActivity activity;

    InitMessageHandler(InitCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // devices and cameraList are index-aligned.
        int index = InitCamActivity.devices.indexOf(msg.obj);
        // A msg.obj not in devices gives -1 and is dropped; the size check also covers a shorter
        // cameraList.
        if (index < 0 || index >= InitCamActivity.cameraList.size()) {
            return;
        }
        // 819 is IOTYPE_USER_IPCAM_SETPASSWORD_RESP, as in the viewers' handlers.
        if (msg.what == 819) {
            // Other reply types are ignored; a missing data entry arrives as null.
            activity.onDeviceDataReceived(InitCamActivity.devices.get(index),
                    InitCamActivity.cameraList.get(index), msg.getData().getByteArray("data"));
        }
    }
}
