package com.tutk.kalay;

import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Of the monitor callbacks, only monitorIsReady acts: if the playback activity's progress bar
 * exists, a MonitorReadyRunnable is run on the UI thread; click and scale callbacks are ignored.
 */
class PlaybackMonitorListener extends InterfaceCtrl.SimpleMonitorListener {
    final PlaybackNewActivity activity;

    PlaybackMonitorListener(PlaybackNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void OnClick() {
    }

    @Override
    public void monitorIsReady(int index, boolean b) {
        if (this.activity.progressBar != null) {
            this.activity.runOnUiThread(new MonitorReadyRunnable(this));
        }
    }

    @Override
    public void returnScaleLevel(float fScale) {
    }
}
