package com.tutk.kalay;

import android.view.View;

/**
 * The first picture is shown: the progress bar goes and, once per playback, a snapshot is saved
 * for the event list.
 */
class MonitorReadyRunnable implements Runnable {
    final PlaybackMonitorListener listener;

    MonitorReadyRunnable(PlaybackMonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        PlaybackNewActivity activity = listener.activity;
        activity.progressBar.setVisibility(View.GONE);
        // snapshotOk is set before takeSnapshot, so a second ready call in the same playback does
        // not save again; without permission nothing is taken.
        if (!activity.snapshotOk && activity.permissionGranted) {
            activity.snapshotOk = true;
            activity.takeSnapshot();
        }
    }
}
