/*
 * Forwards each IO control reply from the device to the activity's handler, so the reply is dealt
 * with on that handler's thread.
 */
package com.tutk.kalay;

import android.os.Bundle;
import android.os.Message;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Passes the device's IO control replies to the settings screen's handler, by type.
 */
class EditDeviceIOTCListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {
    final EditDeviceActivity activity;

    EditDeviceIOTCListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", data);
        Message msg = activity.handler.obtainMessage();
        // The reply type becomes msg.what and the raw bytes go under "data", the key they are read
        // back from.
        msg.what = type;
        msg.setData(bundle);
        activity.handler.sendMessage(msg);
    }
}
