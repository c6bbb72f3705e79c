package com.tutk.kalay;

import android.view.View;

import com.tutk.IOTC.camera.InterfaceCtrl;

/**
 * Events of the live view's monitor. Every shown frame reports ready; the first one after a
 * (re)start ends the loading state through stopLive, which runs once until deinitLiveUi resets it.
 */
class LiveViewMonitorListener extends InterfaceCtrl.SimpleMonitorListener {
    final LiveViewNewActivity activity;

    LiveViewMonitorListener(LiveViewNewActivity activity) {
        this.activity = activity;
    }

    /**
     * In landscape a tap shows or hides the title bar and the tool bar over the video.
     */
    @Override
    public void OnClick() {
        // In portrait, taps are ignored.
        if (activity.landscapeFlag) {
            // Both bars take the state opposite to the tool bar's, so they always stay in step.
            int visibility = activity.toolbarLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
            activity.toolbarLayout.setVisibility(visibility);
            activity.titleBarLayout.setVisibility(visibility);
        }
    }

    @Override
    public void monitorIsReady(int avIndex, boolean ready) {
        // Skipped when not ready or already handled, so stopLive runs once per start.
        if (!ready || activity.liveStopped) {
            return;
        }
        // The frame size is the size the monitor shows it at.
        activity.videoWidth = activity.videoMonitor.getWidth();
        activity.videoHeight = activity.videoMonitor.getHeight();
        activity.stopLive();
    }
}
