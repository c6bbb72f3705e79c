package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Forwards IO control replies of the listed cameras to the activity's handler, using the message
 * type as the message code and the camera as the message object.
 */
class CameraIOCtrlListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {

    final InitCamActivity activity;

    CameraIOCtrlListener(InitCamActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        AppLog.log("InitCamActivity", "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);
        Bundle bundle = new Bundle();
        // Channel and payload travel in the bundle because what and obj already carry the message
        // type and the camera.
        bundle.putInt("avChannel", avChannel);
        bundle.putByteArray("data", data);

        // The handler must switch on the same IO control codes that the camera sends.
        Message msg = activity.handler.obtainMessage();
        msg.what = avIOCtrlMsgType;
        msg.obj = camera;
        msg.setData(bundle);
        activity.handler.sendMessage(msg);
    }
}
