package com.tutk.kalay;

import com.tutk.IOTC.Camera;
import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Passes the states of AddDeviceActivity's test connection to its handler (what = the state).
 * Only the channel says CONNECTED, since only a started channel shows that the password is right;
 * the session passes its failures.
 */
class AddDeviceIotcListener extends InterfaceCtrl.SimpleIRegisterIOTCListener {
    final AddDeviceActivity activity;

    AddDeviceIotcListener(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        // Only the test camera counts. A session CONNECTED is dropped because the password is
        // still unproven then, and CONNECTING is no outcome.
        if (camera == this.activity.camera && resultCode != Camera.CONNECTION_STATE_CONNECTING
                && resultCode != Camera.CONNECTION_STATE_CONNECTED) {
            this.activity.handler.sendEmptyMessage(resultCode);
        }
    }

    @Override
    public void receiveChannelInfo(Camera camera, int avIndex, int resultCode) {
        if (camera == this.activity.camera) {
            // Channel states pass unfiltered. The handler ignores CONNECTING.
            this.activity.handler.sendEmptyMessage(resultCode);
        }
    }
}
