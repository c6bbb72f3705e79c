package com.tutk.kalay;

import com.tutk.onf.R;

/**
 * Starts the fisheye live video when the password check is skipped for the device or its password
 * is valid; otherwise asks first whether to change the password (OK opens the change dialog,
 * cancel starts the video).
 */
class PasswordCheckRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    PasswordCheckRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // cancel() is the path that starts the video, the same one the dialog's cancel button
        // takes.
        if (activity.notCheckPassword || ActivityHelper.isValidPassword(activity.deviceInfo.viewPassword)) {
            activity.cancel();
            return;
        }
        QuestionDialog dialog = new QuestionDialog(activity, activity.getText(R.string.txt_modify_camera_password).toString(),
                activity.getText(R.string.txt_modify_camera_password_ok).toString(),
                activity.getText(R.string.txt_modify_camera_password_no).toString());
        dialog.setPasswordMode(true);
        // Touching outside cannot close the dialog, so one of its two buttons must be chosen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setWindowAnimations(R.style.setting_dailog_animstyle);
        // Static listener: the activity receives the answer, replacing any listener set before.
        QuestionDialog.setListener(activity);
        dialog.show();
    }
}
