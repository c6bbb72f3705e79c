/*
 * Handles two actions for NewMultiViewActivity. A push is copied under new keys and passed to
 * startPushEvent. A delete looks up the camera by both UUID and UID, ignoring case, and removes
 * the first match.
 */
package com.tutk.kalay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the app's own broadcasts: "pushReceiver" (a doorbell push from PushNotifier) opens
 * the call screen, "deleteReceiver" (a camera removed in EditDeviceActivity) removes it here.
 */
class PushReceiver extends BroadcastReceiver {

    final NewMultiViewActivity activity;

    PushReceiver(NewMultiViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // A broadcast without extras is ignored for both actions, since every branch reads its
        // data from them.
        if (extras == null) {
            return;
        }

        if ("pushReceiver".equals(intent.getAction())) {
            // PushNotifier sends push_* keys; startPushEvent reads the dev_uid/event_type keys.
            Bundle bundle = new Bundle();
            bundle.putString("dev_uid", extras.getString("push_dev_uid"));
            bundle.putString("event_type", extras.getString("push_event_type"));
            bundle.putString("push_sound", extras.getString("push_sound"));
            // Only the rebuilt extras reach startPushEvent; this intent has no component or
            // action.
            Intent pushIntent = new Intent();
            pushIntent.putExtras(bundle);
            activity.startPushEvent(pushIntent);
        } else if ("deleteReceiver".equals(intent.getAction())) {
            String uuid = extras.getString("dev_uuid");
            String uid = extras.getString("dev_uid");
            // Both lists are read at the same index i, so cameraList and devices must stay
            // parallel for the right device to be removed.
            for (int i = 0; i < InitCamActivity.cameraList.size(); i++) {
                CameraInfo info = InitCamActivity.cameraList.get(i);
                if (uuid.equalsIgnoreCase(info.uuid) && uid.equalsIgnoreCase(info.uid)) {
                    activity.removeCamera(InitCamActivity.devices.get(i), info);
                    break;
                }
            }
        }
    }
}
