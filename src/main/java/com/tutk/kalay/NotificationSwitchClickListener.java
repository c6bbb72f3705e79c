package com.tutk.kalay;

import android.net.Uri;
import android.view.View;
import android.widget.Switch;

import com.melvirex.jpush.JPushClient;
import com.tutk.kalay.push.DeviceSettingsApi;
import com.tutk.kalay.push.PushNotifier;

/**
 * Maps (switch on) or unmaps (off) the device on the push server; the reply comes to
 * onSetResult.
 */
class NotificationSwitchClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    NotificationSwitchClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The switch has already toggled when the click arrives, so isChecked gives the new state.
        String cmd = ((Switch) v).isChecked() ? "mapping" : "rm_mapping";
        // Only the uid is URL-encoded; the other values go into the query as they are.
        String url = JPushClient.serverUrl + "?cmd=" + cmd + "&os=jiguang" + "&appid=" + JPushClient.appId
                + "&udid=" + PushNotifier.getUdid(activity) + "&uid=" + Uri.encode(activity.device.uid) + "&interval=0";
        // The flag is set and the loading overlay shown with empty text before the request starts.
        activity.awaitingSave = true;
        activity.progressText.setText("");
        activity.loadingLayout.setVisibility(View.VISIBLE);
        // Type 1: the answer comes to onSetResult (type 2 would report a removed device).
        new DeviceSettingsApi(activity, 1).execute(url, activity.device.uid);
    }
}
