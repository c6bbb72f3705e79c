/*
 * Camera IO-control listener for the channel selection screen. It forwards each reply from the
 * activity's own camera to the activity's handler, so the reply is handled on that handler's
 * thread. The message type becomes msg.what, and the channel and payload travel in a bundle.
 * Replies from any other camera are dropped.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

class ChannelIOCtrlListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {

    final SelectChannelActivity activity;

    ChannelIOCtrlListener(SelectChannelActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
        AppLog.log("SelectChannelActivity", "==== receiveIOCtrlData ==== type = " + avIOCtrlMsgType);

        if (activity.camera == camera) {
            Bundle bundle = new Bundle();
            bundle.putInt("avChannel", avChannel);
            bundle.putByteArray("data", data);

            Message msg = activity.handler.obtainMessage();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            activity.handler.sendMessage(msg);
        }
    }


}
