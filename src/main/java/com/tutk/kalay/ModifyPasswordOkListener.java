/*
 * An empty entry only shows a message and leaves the password dialog open. Otherwise the password
 * is written to the device record, the camera object and the database, and then the session is
 * restarted.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.onf.R;

/**
 * Saves the view password typed in the channel view and reconnects the DVR with it; the channel
 * view waits for channel 0's result (TimeoutDialogTask when it does not come).
 */
class ModifyPasswordOkListener implements View.OnClickListener {
    final ModifyPasswordClickListener listener;
    final EditText input;
    final AlertDialog dialog;

    ModifyPasswordOkListener(ModifyPasswordClickListener listener, EditText input, AlertDialog dialog) {
        this.listener = listener;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ChannelViewActivity activity = this.listener.activity;
        String password = this.input.getText().toString();
        // Only the empty string is refused; a password made of spaces passes.
        if (password.length() == 0) {
            MessageDialog messageDialog = new MessageDialog(activity, activity.getText(R.string.tips_all_field_can_not_empty).toString(), activity.getText(R.string.ok).toString());
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
            return;
        }
        this.dialog.dismiss();
        activity.device.viewPassword = password;
        activity.camera.viewPassword = password;
        new CameraDatabase(activity).updatePassword(activity.device.uid, password);
        // Disconnecting first drops the session that used the old password; TK_connect then logs
        // in with the new one and TK_start(0) opens channel 0.
        activity.camera.TK_disconnect();
        activity.camera.TK_connect(activity.device.uid, activity.device.viewAccount, password);
        activity.camera.TK_start(0);
        activity.waitForConnection();
    }
}
