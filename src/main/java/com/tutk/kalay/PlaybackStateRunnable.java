package com.tutk.kalay;

/**
 * Shows the play position on the seek bar and the elapsed time, unless the user is dragging.
 */
class PlaybackStateRunnable implements Runnable {
    final PlaybackNewActivity activity;

    PlaybackStateRunnable(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // While the thumb is held, the bar and the text show the dragged position.
        if (activity.isSeeking) {
            return;
        }
        activity.seekBar.setProgress(activity.playPosition);
        activity.startTimeText.setText(activity.formatTime(activity.playPosition));
    }
}
