package com.tutk.kalay;

import android.content.Intent;
import android.view.View;

/**
 * Opens the security code screen for the device (request 0, whose result says whether to
 * reconnect).
 */
class PasswordClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    PasswordClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity, SecurityPasswordActivity.class);
        intent.putExtra("dev_uuid", this.activity.device.uuid);
        intent.putExtra("dev_uid", this.activity.device.uid);
        // Both uid and uuid are passed, and the result comes back under REQUEST_CODE.
        this.activity.startActivityForResult(intent, EditDeviceActivity.REQUEST_CODE);
    }
}
