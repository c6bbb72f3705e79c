package com.tutk.kalay;

import android.view.View;

/**
 * Hides the tip text (recording ended, snapshot saved, no audio).
 */
class HideRecordTipRunnable implements Runnable {
    final FisheyeLiveViewActivity activity;

    HideRecordTipRunnable(FisheyeLiveViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // One runnable serves every tip, since all of them share this view.
        activity.recordingTip.setVisibility(View.GONE);
    }
}
