package com.tutk.kalay;

import android.os.Message;
import android.view.View;

import com.tutk.IOTC.Packet;
import com.tutk.onf.R;

/**
 * Playback control replies: command (int), result (int). A start (16) answers with the AV channel
 * that carries the event, which is then started, shown and listened to; an end (7) stops it.
 */
class PlaybackMessageCallback implements MessageHandler.HandlerCallback {
    /** The device does not report an event's length; the seek bar spans this many seconds. */
    static final int EVENT_SECONDS = 60;

    final PlaybackNewActivity activity;

    PlaybackMessageCallback(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        byte[] data = msg.getData().getByteArray("data");
        // Fewer than 8 bytes cannot hold both the command and the result, so the reply is dropped.
        if (msg.what != 795 || data == null || data.length < 8 || activity.camera == null) {
            return;
        }
        int command = Packet.byteArrayToInt_Little(data, 0);
        int result = Packet.byteArrayToInt_Little(data, 4);
        if (command == 7 && activity.streamHandle >= 0) {
            // The event has played to its end: the stream stops and the play button shows, as
            // after a pause.
            activity.camera.TK_stopSoundToPhone(activity.streamHandle);
            activity.videoMonitor.TK_deattachCamera();
            activity.camera.TK_stop(activity.streamHandle);
            activity.streamHandle = -1;
            PlaybackNewActivity.playState = 2;
            activity.playPauseButton.setBackgroundResource(R.drawable.btn_video_play);
            return;
        }
        // A start reply counts only while a seek waits for it (state 3) and no stream runs. Late
        // or repeated replies are ignored.
        if (command != 16 || PlaybackNewActivity.playState != 3 || activity.streamHandle >= 0) {
            return;
        }
        // On a negative result, only the spinner hides. The state stays 3 and the 5 s timeout
        // stays posted.
        if (result < 0) {
            activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // The reply arrived, so the timeout posted by PlaybackDelayCallback is cancelled.
        activity.delayHandler.removeCallbacks(activity.delayRunnable);
        activity.streamHandle = result;
        // Reset so that the first frame of the new stream becomes the timestamp base.
        activity.timeOffset = 0;
        activity.playDuration = EVENT_SECONDS;
        activity.seekBar.setMax(activity.playDuration);
        activity.endTimeText.setText(activity.formatTime(activity.playDuration));
        activity.camera.TK_start(result);
        activity.camera.TK_startShow(result, true, NewMultiViewActivity.isCodecUnavailable, false);
        activity.camera.TK_startSoundToPhone(result, true);
        // The frame timestamps give the play position (PlaybackVideoDataListener).
        activity.camera.TK_setOutputFrameData(result, true);
        activity.videoMonitor.TK_attachCamera(activity.camera, result);
        PlaybackNewActivity.playState = 1;
        activity.playPauseButton.setBackgroundResource(R.drawable.btn_pause);
        // The stream now runs, so position updates reach the seek bar again.
        activity.isSeeking = false;
    }
}
