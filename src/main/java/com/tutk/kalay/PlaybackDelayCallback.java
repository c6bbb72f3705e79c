/*
 * Handles a seek message of type 1, such as the one PlaybackSeekBarListener posts with the chosen
 * second. It stops the current stream, records where the new stream starts, and asks the device to
 * start the event from there. It then waits for the start reply that PlaybackMessageCallback turns
 * into a new stream.
 */
package com.tutk.kalay;

import android.os.Message;
import android.view.View;

import com.tutk.IOTC.AVIOCTRLDEFs;

/**
 * Seeks (message 1, arg1 = second of the event): stops the playing channel and starts the event
 * again from that second.
 */
class PlaybackDelayCallback implements MessageHandler.HandlerCallback {
    final PlaybackNewActivity activity;

    PlaybackDelayCallback(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 1 || activity.camera == null) {
            return;
        }
        activity.seekCount++;
        activity.camera.sendPlaybackControl(activity.cameraChannel, 1, 0, activity.eventTime.toByteArray());
        if (activity.streamHandle >= 0) {
            activity.camera.TK_stopSoundToPhone(activity.streamHandle);
            activity.videoMonitor.TK_deattachCamera();
            activity.camera.TK_stop(activity.streamHandle);
            activity.streamHandle = -1;
        }
        // Resetting timeOffset makes PlaybackVideoDataListener count from the new stream's first
        // frame, so the position becomes arg1 plus the seconds since then; an arg1 of 30 gives
        // startTimeMillis 30000.
        activity.startTimeMillis = msg.arg1 * 1000L;
        activity.timeOffset = 0;
        activity.playPosition = msg.arg1;
        activity.progressBar.setVisibility(View.VISIBLE);
        // PlaybackMessageCallback accepts a start (16) reply only in state 3.
        PlaybackNewActivity.playState = 3;
        activity.camera.sendPlaybackControl(activity.cameraChannel, 16, 0,
                AVIOCTRLDEFs.STimeDay.parseContent(activity.eventTime.getTimeInMillis() + activity.startTimeMillis));
        // delayRunnable is armed again for 5 s; PlaybackMessageCallback removes it once a valid
        // start reply arrives.
        activity.delayHandler.removeCallbacks(activity.delayRunnable);
        activity.delayHandler.postDelayed(activity.delayRunnable, 5000);
    }
}
