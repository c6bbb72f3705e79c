package com.tutk.kalay;

import android.os.Looper;
import android.view.View;

import com.tutk.onf.R;
import com.tutk.utils.TaskScheduler;

/**
 * Runs 5 s after listening was asked for when no listen result (message 96) came: listening is
 * stopped, the sound buttons come back and a "no audio" tip shows for 2 s. Scheduled off the UI
 * thread, it moves itself onto it.
 */
class LiveViewStartListenRunnable implements Runnable {
    final LiveViewNewActivity activity;

    LiveViewStartListenRunnable(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // A call off the main thread reposts this runnable to the UI thread, since views are
        // changed below.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(this);
            return;
        }
        AppLog.debug("LiveViewNewActivity", "==== delayRunStartListen Run ====");
        // Both flags are cleared before audio stops, matching the button state restored below.
        activity.listenFlag = false;
        activity.autoStartFlag = false;
        activity.camera.TK_stopSoundToPhone(activity.channel);
        activity.soundButton.setBackgroundResource(R.drawable.btn_tb_sound_switch);
        activity.soundSwitchButton.setBackgroundResource(R.drawable.btn_land_sound_switch);
        activity.soundButton.setEnabled(true);
        activity.soundSwitchButton.setEnabled(true);
        activity.recordingTipText.setText(activity.getText(R.string.txt_no_audio));
        activity.recordingTipText.setVisibility(View.VISIBLE);
        // An older tip timer is cancelled first, so it cannot hide this tip before its 2 s are up.
        activity.cancelStopTask();
        activity.recordStopFuture = TaskScheduler.schedule(activity.recordStopRunnable, 2000L);
    }
}
