package com.tutk.kalay;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;

import com.melvirex.jpush.JPushClient;
import com.tutk.kalay.push.DeviceSettingsApi;
import com.tutk.kalay.push.PushNotifier;
import com.tutk.onf.R;

/**
 * After a confirmation, unmaps the device on the push server; DeviceSettingsApi then calls
 * onDeviceDeleted, which has the list remove it.
 */
class RemoveClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final EditDeviceActivity activity;

    RemoveClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(activity).setMessage(activity.getText(R.string.txtRemoveCamera))
                .setPositiveButton(activity.getText(R.string.btnYes), this)
                .setNegativeButton(activity.getText(R.string.btnNo), null).show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadingLayout.setVisibility(View.VISIBLE);
        String url = JPushClient.serverUrl + "?cmd=rm_mapping" + "&os=jiguang" + "&appid=" + JPushClient.appId
                + "&udid=" + PushNotifier.getUdid(activity) + "&uid=" + Uri.encode(activity.device.uid) + "&interval=0";
        new DeviceSettingsApi(activity, 2).execute(url, activity.device.uid);
    }
}
