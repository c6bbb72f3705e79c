package com.tutk.kalay;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Passes WifiSettingActivity's camera events to its handler: the channel coming up (what =
 * CONNECTED) and IO replies (what = the IO type, obj = the data).
 */
class WifiIotcListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {
    final WifiSettingActivity activity;

    WifiIotcListener(WifiSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
        // Only this activity's camera reaching CONNECTED is passed on, and the message carries no
        // data.
        if (camera == this.activity.camera && resultCode == Camera.CONNECTION_STATE_CONNECTED) {
            this.activity.handler.sendEmptyMessage(resultCode);
        }
    }

    @Override
    public void receiveIOCtrlData(Camera camera, int avIndex, int type, byte[] data) {
        if (camera == this.activity.camera) {
            // Replies of every type are passed on, but handleMessage acts only on 833 and 835.
            this.activity.handler.obtainMessage(type, data).sendToTarget();
        }
    }
}
