/*
 * Seeking is driven from the seek bar. isSeeking, set while the thumb is held, stops
 * PlaybackStateRunnable from moving the bar. Releasing the thumb posts message 1 with the chosen
 * second to delayHandler.
 */
package com.tutk.kalay;

import android.os.Message;
import android.widget.SeekBar;

/**
 * While dragging, the elapsed time follows the thumb; on release the event plays from there.
 */
class PlaybackSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final PlaybackNewActivity activity;

    PlaybackSeekBarListener(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the text here, because PlaybackStateRunnable sets the time text
        // itself when it moves the bar.
        if (fromUser) {
            activity.startTimeText.setText(activity.formatTime(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.isSeeking = false;
        // The progress, in seconds, travels as arg1.
        Message msg = activity.delayHandler.obtainMessage(1);
        msg.arg1 = seekBar.getProgress();
        activity.delayHandler.sendMessage(msg);
    }
}
