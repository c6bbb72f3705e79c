/*
 * Finds the held camera by matching both UID and UUID, ignoring case, against
 * InitCamActivity.devices, then shows a three-item menu titled with that camera's nickname. The
 * same object handles the chosen item, keeping the found position in index between run and
 * onClick.
 */
package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.tutk.onf.R;

/**
 * Runs 660 ms after a row is pressed and held: opens the device menu for the pressed camera
 * (settings, change password, remove).
 */
class LongPressRunnable implements Runnable, DialogInterface.OnClickListener {

    final NewMultiViewActivity activity;
    /**
     * onClick reads both devices and cameraList at this position, so the two lists must stay in
     * the same order; -1 means no camera was found.
     */
    private int index = -1;

    LongPressRunnable(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The held press is not a tap, so the row's click must not open a viewer.
        activity.isLongPressing = true;
        activity.isItemPressEnabled = false;
        // Reset on each run so a failed search cannot leave the position of a camera pressed
        // earlier.
        index = -1;
        for (int i = 0; i < InitCamActivity.devices.size(); i++) {
            CameraDevice device = InitCamActivity.devices.get(i);
            if (activity.pressedUid.equalsIgnoreCase(device.getUID())
                    && activity.pressedUuid.equalsIgnoreCase(device.getUUID())) {
                index = i;
                break;
            }
        }
        // With no match no menu is shown, though the two press flags set above stay as they are.
        if (index < 0) {
            return;
        }

        CharSequence[] items = new CharSequence[]{activity.getText(R.string.txtDeviceSetting),
                activity.getText(R.string.txt_Change_Password), activity.getText(R.string.txtRemoveCamera)};
        new AlertDialog.Builder(activity).setTitle(InitCamActivity.cameraList.get(index).nickName)
                .setItems(items, this).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CameraDevice device = InitCamActivity.devices.get(index);
        CameraInfo info = InitCamActivity.cameraList.get(index);
        // which follows the order of items built in run: 0 settings, 1 change password, 2 remove.
        switch (which) {
            case 0:
                // Settings answer on request 2 (result 5 when the password changed there).
                Bundle bundle = new Bundle();
                bundle.putString("dev_uid", info.uid);
                bundle.putString("dev_uuid", info.uuid);
                bundle.putString("view_pwd", info.viewPassword);
                bundle.putString("conn_status", info.connStatus);
                Intent intent = new Intent(activity, EditDeviceActivity.class);
                intent.putExtras(bundle);
                activity.startActivityForResult(intent, 2);
                break;
            case 1:
                new ConfirmDialog(activity, activity, index).show();
                break;
            case 2:
                activity.removeCamera(device, info);
                break;
        }
    }
}
