/*
 * Forwards each 795 reply to the activity's messageHandler as a message whose what is 795, with
 * the raw bytes under "data", which is the form PlaybackMessageCallback reads.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Passes the playback control replies (795) to the activity's message handler.
 */
class PlaybackIOTCListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {
    final PlaybackNewActivity activity;

    PlaybackIOTCListener(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
        if (type != 795) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        // obtainMessage takes a pooled Message bound to messageHandler, so the reply is handled on
        // that handler's thread.
        Message msg = activity.messageHandler.obtainMessage();
        msg.what = type;
        msg.setData(bundle);
        activity.messageHandler.sendMessage(msg);
    }
}
