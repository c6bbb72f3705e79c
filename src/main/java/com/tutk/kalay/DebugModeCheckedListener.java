package com.tutk.kalay;

import android.widget.CompoundButton;

/**
 * Turns the debug log and the viewers' debug info on or off.
 */
class DebugModeCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final EditDeviceActivity activity;

    DebugModeCheckedListener(EditDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Takes effect at once for the whole process. Viewers opened later read the stored
        // logEnabled == 1 again.
        AppLog.isDebug = isChecked;
        activity.device.logEnabled = isChecked ? 1 : 0;
        new CameraDatabase(activity).updateDebugMode(activity.device.dbId, activity.device.logEnabled);
    }
}
