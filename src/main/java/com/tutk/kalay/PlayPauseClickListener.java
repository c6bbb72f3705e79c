package com.tutk.kalay;

import android.view.View;

/**
 * Pauses or resumes the device's playback (command 0 toggles) and the picture and sound.
 */
class PlayPauseClickListener implements View.OnClickListener {
    final PlaybackNewActivity activity;

    PlayPauseClickListener(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // With no camera or no started stream (handle below 0), there is nothing to pause.
        if (activity.camera == null || activity.streamHandle < 0) {
            return;
        }
        activity.camera.sendPlaybackControl(activity.cameraChannel, 0, 0, activity.eventTime.toByteArray());
        // The device is told first, and then the local picture, sound and button flip to match.
        activity.togglePlayPause();
    }
}
