package com.tutk.kalay;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Runs five seconds after a start request: while no channel has been answered, the start is sent
 * again (the session may still have been connecting) and checked again later.
 */
class DelayPlayRunnable implements Runnable {
    final PlaybackNewActivity activity;

    DelayPlayRunnable(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Stops retrying once the camera is gone, playState has left 3, or a non-negative stream
        // handle shows that a channel answered.
        if (activity.camera == null || PlaybackNewActivity.playState != 3 || activity.streamHandle >= 0) {
            return;
        }
        activity.pendingPlayCount++;
        // Resends the same start, at event time plus startTimeMillis.
        activity.camera.sendPlaybackControl(activity.cameraChannel, 16, 0,
                AVIOCTRLDEFs.STimeDay.parseContent(activity.eventTime.getTimeInMillis() + activity.startTimeMillis));
        activity.delayHandler.postDelayed(this, 5000);
    }
}
