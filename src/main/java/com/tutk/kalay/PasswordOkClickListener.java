package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.onf.R;

/**
 * OK of the main screen's change-password dialog: checks the three fields against the pressed
 * camera and sends the password change; the reply arrives in onDeviceDataReceived.
 */
class PasswordOkClickListener implements View.OnClickListener {

    final NewMultiViewActivity activity;
    final EditText oldPasswordField;
    final EditText newPasswordField;
    final EditText confirmPasswordField;
    final AlertDialog dialog;

    PasswordOkClickListener(NewMultiViewActivity activity, EditText oldPasswordField, EditText newPasswordField,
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
        // The dialog closes before any check, so an error appears in a separate message dialog.
        dialog.dismiss();

        // The camera is the one last pressed in the list (see LongPressRunnable).
        int index = -1;
        for (int i = 0; i < InitCamActivity.devices.size(); i++) {
            CameraDevice device = InitCamActivity.devices.get(i);
            if (activity.pressedUid.equalsIgnoreCase(device.getUID())
                    && activity.pressedUuid.equalsIgnoreCase(device.getUUID())) {
                index = i;
                break;
            }
        }
        // When the pressed camera is not found, the click ends silently with nothing sent.
        if (index < 0) {
            return;
        }
        CameraDevice device = InitCamActivity.devices.get(index);
        CameraInfo info = InitCamActivity.cameraList.get(index);

        // A non-zero result is the string resource of the tip to show; zero means all three fields
        // pass.
        int tip = ActivityHelper.checkPasswordChange(oldPwd, info.viewPassword, newPwd, confirmPwd);
        if (tip != 0) {
            MessageDialog msg = new MessageDialog(activity, activity.getText(tip).toString(),
                    activity.getText(R.string.ok).toString());
            msg.setCanceledOnTouchOutside(false);
            msg.show();
            return;
        }

        // The values and both flags are set before the request goes out, so an early reply already
        // sees them.
        activity.oldPassword = oldPwd;
        activity.newPassword = newPwd;
        activity.confirmPassword = confirmPwd;
        activity.passwordChangeFlag = true;
        activity.isPasswordChanging = true;
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // No reply within 20 seconds: HideOverlayRunnable ends the wait.
        activity.cancelHideOverlayTask();
        activity.taskHandler.postDelayed(activity.hideOverlayTask, 20000L);

        // The list does not keep sessions open, so the camera is connected for the request.
        device.TK_registerIOTCListener(activity.getIOCtrlListener());
        // A session that is already up is reused; connecting happens only when there is none.
        if (!device.TK_isSessionConnected()) {
            device.TK_connect(info.uid, info.viewAccount, info.viewPassword);
        }
        // Channel 0 is started before the change request is sent.
        device.TK_start(0);
        device.changePassword(oldPwd, newPwd);
        AppLog.d("NewMultiViewActivity", "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
    }
}
