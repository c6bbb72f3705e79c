/*
 * Validates the three fields, then stores the old and new passwords on the activity, shows the
 * loading layout, arms the timeout and sends the change. checkPasswordChange returns 0 when the
 * fields pass, otherwise a string resource id to show.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.onf.R;
import com.tutk.utils.TaskScheduler;

/**
 * OK of the change security code dialog: checks the fields, then sends the change to the camera
 * and waits for its reply (message 819) at most 20 s (dialogRunnable).
 */
class LiveViewPasswordOkListener implements View.OnClickListener {
    final LiveViewNewActivity activity;
    final EditText oldPasswordField;
    final EditText newPasswordField;
    final EditText confirmPasswordField;
    final AlertDialog dialog;

    LiveViewPasswordOkListener(LiveViewNewActivity activity, EditText oldPasswordField, EditText newPasswordField,
                               EditText confirmPasswordField, AlertDialog dialog) {
        this.activity = activity;
        this.oldPasswordField = oldPasswordField;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String oldPwd = oldPasswordField.getText().toString();
        String newPwd = newPasswordField.getText().toString();
        String confirmPwd = confirmPasswordField.getText().toString();
        int tip = ActivityHelper.checkPasswordChange(oldPwd, activity.deviceInfo.viewPassword, newPwd, confirmPwd);
        // On failure the change dialog stays open, so the user can correct the fields.
        if (tip != 0) {
            MessageDialog msg = new MessageDialog(activity, activity.getText(tip).toString(),
                    activity.getText(R.string.ok).toString());
            msg.setCanceledOnTouchOutside(false);
            msg.show();
            return;
        }
        dialog.dismiss();
        // previousPassword lets LiveViewDialogRunnable restore newPassword if no reply arrives.
        activity.previousPassword = activity.deviceInfo.viewPassword;
        activity.newPassword = newPwd;
        activity.securityPending = true;
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // Any earlier timeout is cancelled first, so only one dialogRunnable is pending.
        activity.cancelDialogTask();
        activity.dialogFuture = TaskScheduler.schedule(activity.dialogRunnable, 20000L);
        // The request goes out last, after the timeout is already armed.
        activity.camera.changePassword(oldPwd, newPwd);
    }
}
