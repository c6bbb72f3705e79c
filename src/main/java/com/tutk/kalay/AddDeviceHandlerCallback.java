package com.tutk.kalay;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;

import com.tutk.IOTC.Camera;
import com.tutk.onf.R;

/**
 * Ends AddDeviceActivity's test connection on its first outcome: connected adds the camera
 * (through Wi-Fi setup in router mode); wrong password, timeout or any other failure is shown in a
 * message dialog. The test session is closed either way.
 */
class AddDeviceHandlerCallback implements MessageHandler.HandlerCallback {
    final AddDeviceActivity activity;

    AddDeviceHandlerCallback(AddDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // CONNECTING is not an outcome. Once connecting is false, later messages such as a late
        // timeout are ignored.
        if (msg.what == Camera.CONNECTION_STATE_CONNECTING || !this.activity.connecting) {
            return;
        }
        // Cleared first so only one outcome is ever handled.
        this.activity.connecting = false;
        this.activity.cancelTimeout();
        this.activity.loadingLayout.setVisibility(View.GONE);
        this.activity.camera.TK_unregisterIOTCListener(this.activity.iotcListener);
        this.activity.camera.TK_disconnect();
        if (msg.what == Camera.CONNECTION_STATE_CONNECTED) {
            // connectingRouter tells proceedAdd whether to go through Wi-Fi setup.
            this.activity.proceedAdd(this.activity.connectingRouter);
            return;
        }
        int text;
        if (msg.what == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
            text = R.string.connstus_wrong_password;
        } else if (msg.what == Camera.CONNECTION_STATE_TIMEOUT) {
            text = R.string.txtTimeout;
        } else {
            // Any state other than wrong password or timeout is shown as a disconnect.
            text = R.string.connstus_disconnect;
        }
        AlertDialog dialog = new MessageDialog(this.activity, this.activity.getText(text).toString(), this.activity.getText(R.string.ok).toString());
        // The dialog can only be closed with its button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
