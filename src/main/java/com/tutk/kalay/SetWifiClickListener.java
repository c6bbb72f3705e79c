package com.tutk.kalay;

import android.content.Intent;
import android.view.View;

/**
 * The Wi-Fi row of the device settings: opens WifiSettingActivity for the device (request 0, whose
 * result says whether to reconnect).
 */
class SetWifiClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    SetWifiClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, WifiSettingActivity.class);
        // WifiSettingActivity finds the camera by matching both uuid and uid against
        // InitCamActivity.devices.
        intent.putExtra("dev_uuid", this.activity.device.uuid);
        intent.putExtra("dev_uid", this.activity.device.uid);
        // The result of this request carries "need_reconnect" once the camera has changed
        // networks.
        this.activity.startActivityForResult(intent, EditDeviceActivity.REQUEST_CODE);
    }
}
