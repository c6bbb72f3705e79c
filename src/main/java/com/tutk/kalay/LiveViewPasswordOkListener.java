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
        int tip = 0;
        if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
            tip = R.string.tips_all_field_can_not_empty;
        } else if (!oldPwd.equals(activity.deviceInfo.viewPassword)) {
            tip = R.string.tips_old_password_is_wrong;
        } else if (!newPwd.equals(confirmPwd)) {
            tip = R.string.tips_new_passwords_do_not_match;
        } else if (oldPwd.equals(newPwd)) {
            tip = R.string.tips_old_password_is_sametonewpwd;
        } else if (newPwd.length() < 6 || newPwd.length() > 20 || !ActivityHelper.isValidPassword(newPwd)) {
            tip = R.string.txt_Change_Password;
        }
        if (tip != 0) {
            MessageDialog msg = new MessageDialog(activity, activity.getText(tip).toString(),
                    activity.getText(R.string.ok).toString());
            msg.setCanceledOnTouchOutside(false);
            msg.show();
            return;
        }
        dialog.dismiss();
        activity.previousPassword = activity.deviceInfo.viewPassword;
        activity.newPassword = newPwd;
        activity.securityPending = true;
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.cancelDialogTask();
        activity.dialogFuture = TaskScheduler.schedule(activity.dialogRunnable, 20000L);
        activity.camera.changePassword(oldPwd, newPwd);
    }
}
