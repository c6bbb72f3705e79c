package com.tutk.kalay;

import android.view.View;

/**
 * Restarts the video with software decoding after the hardware decoder turned out unavailable.
 */
class UnavailableRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    UnavailableRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.onlineLayout.setVisibility(View.GONE);
        // The running show is stopped before the same channel is restarted with YUV output.
        activity.camera.TK_stopShow(activity.channel);
        activity.camera.TK_startShowWithYUV(activity.channel, true, true, false);
    }
}
