/*
 * Checks the old, new and confirm fields of a change-password dialog and, if they pass, sends a
 * change-password request through the activity's camera. At the start it shows a loading layout
 * and posts the activity's dialog runnable with a 20-second delay. Each rejection removes that
 * runnable, hides the loading layout, dismisses the dialog and shows a one-button message dialog.
 * The checks run in this order: all fields filled, old password matches the stored view password,
 * new matches confirm, new differs from old, then the length and character rules. On success the
 * activity keeps the new password and a checking flag.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.tutk.onf.R;

class ChangePasswordClickListener implements View.OnClickListener {

    final FisheyeLiveViewActivity activity;
    final EditText oldPasswordField;
    final EditText newPasswordField;
    final EditText confirmPasswordField;
    final AlertDialog dialog;

    ChangePasswordClickListener(FisheyeLiveViewActivity activity, EditText oldPasswordField, EditText newPasswordField, EditText confirmPasswordField, AlertDialog dialog) {
        this.activity = activity;
        this.oldPasswordField = oldPasswordField;
        this.newPasswordField = newPasswordField;
        this.confirmPasswordField = confirmPasswordField;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.removeDialogRunnable();
        // The runnable is removed first, so a second tap leaves only one pending. It runs after
        // 20000 ms unless a later path removes it.
        activity.handler.postDelayed(activity.dialogRunnable, 20000);
        String oldPwd = oldPasswordField.getText().toString();
        String newPwd = newPasswordField.getText().toString();
        String confirmPwd = confirmPasswordField.getText().toString();

        //此处应该输入一次老密码，用它进行验证是否有权限修改
        AppLog.log("FisheyeLiveViewActivity", "==== CheckPw easy password ====");

        // Any empty field stops here. For example, an empty confirm field shows the all-fields
        // message even when the other two are filled.
        if (oldPwd.length() == 0 || newPwd.length() == 0 || confirmPwd.length() == 0) {
            activity.removeDialogRunnable();
            activity.loadingLayout.setVisibility(View.GONE);
            dialog.dismiss();
            AlertDialog ad = new NotifyingMessageDialog(
                    activity,
                    activity.getText(R.string.tips_all_field_can_not_empty).toString(),
                    activity.getText(R.string.ok).toString());

            ad.setCanceledOnTouchOutside(false);
            ad.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ad.show();
            return;
        }

        // The old password is compared without regard to case against the stored field, so an
        // old password differing only in case passes this check.
        if (!oldPwd.equalsIgnoreCase(activity.deviceInfo.viewPassword)) {
            activity.removeDialogRunnable();
            activity.loadingLayout.setVisibility(View.GONE);
            dialog.dismiss();
            AlertDialog ad = new NotifyingMessageDialog(
                    activity,
                    activity.getText(R.string.tips_old_password_is_wrong).toString(),
                    activity.getText(R.string.ok).toString());

            ad.setCanceledOnTouchOutside(false);
            ad.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ad.show();
            return;
        }

        // This is an exact, case-sensitive match, so new "Abc123" with confirm "abc123" is
        // rejected here.
        if (!newPwd.equals(confirmPwd)) {
            activity.removeDialogRunnable();
            activity.loadingLayout.setVisibility(View.GONE);
            dialog.dismiss();
            AlertDialog ad = new NotifyingMessageDialog(
                    activity,
                    activity.getText(R.string.tips_new_passwords_do_not_match).toString(),
                    activity.getText(R.string.ok).toString());

            ad.setCanceledOnTouchOutside(false);
            ad.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ad.show();
            return;
        }

        // The comparison ignores case, so with old "abc123" a new "ABC123" is rejected as the same
        // password. New already equals confirm at this point, so checking confirm is the same as
        // checking new.
        if (oldPwd.equalsIgnoreCase(confirmPwd)) {
            activity.removeDialogRunnable();
            activity.loadingLayout.setVisibility(View.GONE);
            dialog.dismiss();
            AlertDialog ad = new NotifyingMessageDialog(
                    activity,
                    activity.getText(R.string.tips_old_password_is_sametonewpwd).toString(),
                    activity.getText(R.string.ok).toString());

            ad.setCanceledOnTouchOutside(false);
            ad.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ad.show();
            return;
        }
        // Both length bounds are inclusive: 6 and 20 characters pass, while 5 or 21 fail before
        // the helper's character check runs.
        if (newPwd.length() >= 6 && newPwd.length() <= 20 && ActivityHelper.isValidPassword(newPwd)) {
            // With no camera nothing is sent. The dialog is still dismissed below, and the loading
            // layout and posted runnable stay as they are.
            if (activity.camera != null) {

                activity.camera.changePassword(oldPwd, newPwd);
                // The pending password and checking flag are set only after the request has been
                // handed to the camera.
                activity.pendingPassword = newPwd;
                activity.passwordChecking = true;

                AppLog.log("FisheyeLiveViewActivity", "==== IOTYPE_USER_IPCAM_SETPASSWORD_REQ ====");
            }
        } else {

            activity.removeDialogRunnable();
            activity.loadingLayout.setVisibility(View.GONE);
            dialog.dismiss();
            AlertDialog ad = new NotifyingMessageDialog(
                    activity,
                    activity.getText(R.string.txt_Change_Password).toString(),
                    activity.getText(R.string.ok).toString());

            ad.setCanceledOnTouchOutside(false);
            ad.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
            ad.show();
            return;
        }

        // Only the success path reaches this line, and it leaves the loading layout and the posted
        // runnable in place.
        dialog.dismiss();
    }
}
