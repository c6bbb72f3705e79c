/*
 * Sends the phone's current local date and time to the device open in EditDeviceActivity, then
 * shows the loading layout and posts the activity's timeout task on its handler.
 */
package com.tutk.kalay;

import android.view.View;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Sets the device clock to the phone's local time (reply 2071), with the daylight flag and the
 * zone offset in minutes.
 */
class SyncClickListener implements View.OnClickListener {
    final EditDeviceActivity activity;

    SyncClickListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no camera the tap does nothing: no request is sent and no timeout is posted.
        if (activity.camera == null) {
            return;
        }
        Calendar now = Calendar.getInstance();
        TimeZone zone = TimeZone.getDefault();
        // Calendar months start at 0, so March is read as 2 and sent as 3. getOffset includes
        // daylight time and returns milliseconds, so UTC+8 gives 28800000 / 60000 = 480 minutes.
        activity.camera.setDeviceTime(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND),
                zone.inDaylightTime(now.getTime()) ? 1 : 0, zone.getOffset(now.getTimeInMillis()) / 60000);
        activity.loadingLayout.setVisibility(View.VISIBLE);
        activity.cancelTimeout();
        // The timeout is posted after the request is sent, so it counts from this tap.
        activity.handler.postDelayed(activity.timeoutTask, activity.timeoutMs);
    }
}
