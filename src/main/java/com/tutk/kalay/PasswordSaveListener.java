package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.onf.R;

/**
 * Saves the view password typed after a wrong-password status and reconnects with it.
 */
class PasswordSaveListener implements View.OnClickListener {
    final DvrClickListener listener;
    final EditText input;
    final AlertDialog dialog;

    PasswordSaveListener(DvrClickListener listener, EditText input, AlertDialog dialog) {
        this.listener = listener;
        this.input = input;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        DvrLiveViewNewActivity activity = this.listener.activity;
        String password = this.input.getText().toString();
        if (password.length() == 0) {
            MessageDialog messageDialog = new MessageDialog(activity, activity.getText(R.string.tips_all_field_can_not_empty).toString(), activity.getText(R.string.ok).toString());
            messageDialog.setCanceledOnTouchOutside(false);
            messageDialog.show();
            return;
        }
        activity.device.viewPassword = password;
        activity.camera.viewPassword = password;
        new CameraDatabase(activity).updatePassword(activity.device.uid, password);
        this.dialog.dismiss();
        activity.camera.TK_disconnect();
        activity.handler.post(new DelayConnectTask(activity));
    }
}
